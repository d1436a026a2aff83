/*
 * Request handler that JasperReports' PhantomJS process loads for a Fusion element: opens the page
 * the request names (which loads FusionCharts), draws the element from the request's data with
 * the JavaScript renderer and answers with its SVG.
 */
exports.perform = function (call) {
	var args = call.requestArgs.data,
		page = require("webpage").create();
	page.viewportSize = { width: args.chartWidth, height: args.chartHeight };
	page.onCallback = function (svg) {
		page.close();
		call.sendResponse(svg);
	};
	page.onError = function (message) {
		call.sendError(message);
	};
	page.open(args.htmlPage, function (status) {
		if (status !== "success") {
			call.sendError("Failed to open " + args.htmlPage);
			return;
		}
		page.evaluate(function (args) {
			var container = document.createElement("div");
			document.body.appendChild(container);
			new FusionCharts({
				type: args.elementType, renderAt: container,
				width: String(args.chartWidth), height: String(args.chartHeight),
				dataFormat: args.dataFormat, dataSource: args.data.replace(/<(chart|map)\b/i, "<$1 animation='0'"),
				events: { renderComplete: function (event) { window.callPhantom(event.sender.getSVGString()); } }
			}).render();
		}, args);
	});
};
