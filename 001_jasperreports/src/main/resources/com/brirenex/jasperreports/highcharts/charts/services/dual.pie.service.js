/*
 * Dual level pie service: draws the first series (the outer level's parents) as the inner pie and
 * the second as a ring around it.
 */
(function (global) {
	var services = global.JRHighchartsServices = global.JRHighchartsServices || {};

	services.dualPieSettingService = function (options) {
		var series = options.series || [];
		if (series[0]) {
			Highcharts.merge(true, series[0], { size: "60%", dataLabels: { distance: -30 } });
		}
		if (series[1]) {
			Highcharts.merge(true, series[1], { size: "85%", innerSize: "60%" });
		}
	};
})(this);
