/*
 * Gauge service: the pane and value axis of the solid gauge chart types, {chartType}: Gauge and
 * MultiLevelGauge use a full circle with one ring per series, ArcGauge a half circle.
 */
(function (global) {
	var services = global.JRHighchartsServices = global.JRHighchartsServices || {};

	services.gaugeSettingService = function (options, data) {
		var series = options.series || [];
		var arc = data.chartType === "ArcGauge";
		var max = 0;
		series.forEach(function (s) {
			(s.data || []).forEach(function (point) {
				var y = typeof point === "object" ? point.y : point;
				if (y > max) {
					max = y;
				}
			});
		});
		var background = [];
		var ringWidth = Math.floor(60 / Math.max(series.length, 1));
		series.forEach(function (s, index) {
			var outer = 100 - index * ringWidth, inner = outer - ringWidth + 2;
			background.push({ outerRadius: outer + "%", innerRadius: inner + "%", borderWidth: 0, shape: "arc" });
			Highcharts.merge(true, s, { radius: outer + "%", innerRadius: inner + "%",
				dataLabels: { y: index * 20 - 20, borderWidth: 0 } });
		});
		Highcharts.merge(true, options, {
			pane: {
				startAngle: arc ? -90 : 0,
				endAngle: arc ? 90 : 360,
				center: ["50%", arc ? "75%" : "50%"],
				size: arc ? "140%" : "100%",
				background: background
			},
			yAxis: { min: 0, max: max > 0 ? max : 1, lineWidth: 0, tickPositions: [] },
			plotOptions: { solidgauge: { dataLabels: { enabled: true }, linecap: "round", rounded: true } }
		});
	};
})(this);
