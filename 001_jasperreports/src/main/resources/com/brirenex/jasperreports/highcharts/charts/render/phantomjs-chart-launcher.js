/*
 * PhantomJS script run once per chart:
 *   phantomjs <this script> -scriptResources a.js;b.js -fontFamilies f1;f2 -scriptFile config.js
 *     -highchartsConfigVar <name> -outfile chart.svg
 * It loads the scripts and the chart configuration into a blank page, draws the chart without
 * animation and writes its SVG to the out file.
 */
var system = require("system"),
	fs = require("fs"),
	page = require("webpage").create(),
	args = {};

for (var i = 1; i < system.args.length; i += 2) {
	args[system.args[i].replace(/^-/, "")] = system.args[i + 1];
}

page.onError = function (message) {
	system.stderr.writeLine(message);
	phantom.exit(1);
};

page.open("about:blank", function () {
	(args.fontFamilies ? args.fontFamilies.split(";") : []).forEach(function (font) {
		if (font) {
			page.evaluate(function (href) {
				var link = document.createElement("link");
				link.rel = "stylesheet";
				link.href = href;
				document.head.appendChild(link);
			}, font);
		}
	});
	args.scriptResources.split(";").concat([args.scriptFile]).forEach(function (script) {
		if (!page.injectJs(script)) {
			system.stderr.writeLine("Failed to load " + script);
			phantom.exit(1);
		}
	});
	var svg = page.evaluate(function (configVar) {
		var config = window[configVar];
		require.config(config.requirejsConfig);
		var container = document.createElement("div");
		document.body.appendChild(container);
		config.renderTo = container;
		var chart = JRHighchartsServices.render(config,
			{ chart: { animation: false }, plotOptions: { series: { animation: false } } });
		return chart.container.innerHTML;
	}, args.highchartsConfigVar);
	fs.write(args.outfile, svg, "w");
	phantom.exit(0);
});
