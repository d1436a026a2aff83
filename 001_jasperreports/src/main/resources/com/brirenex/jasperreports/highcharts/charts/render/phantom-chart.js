/*
 * Request handler that JasperReports' PhantomJS process loads for a chart request: opens the chart
 * page the request names (which loads the scripts), draws the chart from the request's services
 * without animation and answers with its SVG.
 */
exports.perform = function (call) {
	var data = call.requestArgs.data,
		page = require("webpage").create();
	page.viewportSize = { width: data.chartDimensions.width, height: data.chartDimensions.height };
	page.onError = function (message) {
		call.sendError(message);
	};
	page.open(data.htmlPage, function (status) {
		if (status !== "success") {
			call.sendError("Failed to open " + data.htmlPage);
			page.close();
			return;
		}
		var svg = page.evaluate(function (args) {
			require.config(args.requirejsConfig);
			var container = document.createElement("div");
			document.body.appendChild(container);
			var chart = JRHighchartsServices.render({
				services: args.services,
				chartDimensions: args.chartDimensions,
				globalOptions: args.globalOptions,
				renderTo: container
			}, { chart: { animation: false }, plotOptions: { series: { animation: false } } });
			return chart.container.innerHTML;
		}, data);
		page.close();
		call.sendResponse(svg);
	});
};
