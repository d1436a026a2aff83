/*
 * Default setting service: sets the chart settings' properties ({prop, val, isFunction}) on the
 * Highcharts options by their dotted paths.
 */
(function (global) {
	var services = global.JRHighchartsServices = global.JRHighchartsServices || {};

	services.defaultSettingService = function (options, properties) {
		services.applyProperties(options, properties);
	};
})(this);
