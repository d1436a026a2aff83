/*
 * Y axis setting service: sets the properties of one y axis, {axisIndex, props}, turning the y axis
 * option into a list of axes as needed.
 */
(function (global) {
	var services = global.JRHighchartsServices = global.JRHighchartsServices || {};

	services.yAxisSettingService = function (options, data) {
		if (!Array.isArray(options.yAxis)) {
			options.yAxis = options.yAxis ? [options.yAxis] : [];
		}
		for (var i = options.yAxis.length; i <= data.axisIndex; i++) {
			options.yAxis.push({});
		}
		services.applyProperties(options.yAxis[data.axisIndex], data.props);
	};
})(this);
