/*
 * Tree map service: lays the items out by their id/parent hierarchy, one level drawn at a time with
 * drill down to a node.
 */
(function (global) {
	var services = global.JRHighchartsServices = global.JRHighchartsServices || {};

	services.treemapSettingService = function (options) {
		(options.series || []).forEach(function (series) {
			Highcharts.merge(true, series, {
				layoutAlgorithm: "squarified",
				allowDrillToNode: true,
				levelIsConstant: false,
				levels: [{ level: 1, dataLabels: { enabled: true }, borderWidth: 3 }]
			});
		});
	};
})(this);
