/*
 * Map service: the map data (GeoJSON or TopoJSON) that the chart names becomes the chart's map, and
 * the chart is drawn as a map chart.
 */
(function (global) {
	var services = global.JRHighchartsServices = global.JRHighchartsServices || {};

	services.mapSettingService = function (options, mapData) {
		options._jrhcConstructor = "mapChart";
		services.setPath(options, "chart.map", mapData);
		(options.series || []).forEach(function (series) {
			if (!series.joinBy) {
				series.joinBy = ["hc-key", "x"];
			}
		});
	};
})(this);
