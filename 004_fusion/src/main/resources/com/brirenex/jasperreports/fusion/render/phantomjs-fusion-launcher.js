/*
 * PhantomJS script run once per Fusion element:
 *   phantomjs <this script> -scriptResources a.js;b.js -scriptFile data.js -elementType <type>
 *     -chartWidth <w> -chartHeight <h> -dataFormat xml -modelVar <name> -debug <b> -outfile f.svg
 * The data file defines the variable that holds the element's data. The element is drawn with
 * FusionCharts' JavaScript renderer and its SVG written to the out file.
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
page.onCallback = function (svg) {
	fs.write(args.outfile, svg, "w");
	phantom.exit(0);
};

page.open("about:blank", function () {
	args.scriptResources.split(";").concat([args.scriptFile]).forEach(function (script) {
		if (!page.injectJs(script)) {
			system.stderr.writeLine("Failed to load " + script);
			phantom.exit(1);
		}
	});
	page.evaluate(function (args) {
		var container = document.createElement("div");
		document.body.appendChild(container);
		new FusionCharts({
			type: args.elementType, renderAt: container,
			width: args.chartWidth, height: args.chartHeight,
			dataFormat: args.dataFormat, dataSource: window[args.modelVar].replace(/<(chart|map)\b/i, "<$1 animation='0'"),
			events: { renderComplete: function (event) { window.callPhantom(event.sender.getSVGString()); } }
		}).render();
	}, args);
});
