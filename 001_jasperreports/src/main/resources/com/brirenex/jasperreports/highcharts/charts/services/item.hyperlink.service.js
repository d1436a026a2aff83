/*
 * Hyperlink service: {seriesId, hyperlinkProperty} opens the hyperlink a series' points carry in
 * that property when a point is clicked; {chartHyperlink} opens the chart's own hyperlink when the
 * chart is clicked. A hyperlink is {url, target} or, in the viewer, {id, type}.
 */
(function (global) {
	var services = global.JRHighchartsServices = global.JRHighchartsServices || {};

	function open(hyperlink) {
		if (hyperlink && hyperlink.url) {
			global.open(hyperlink.url, hyperlink.target && hyperlink.target !== "Self" ? "_blank" : "_self");
		}
	}

	services.itemHyperlinkSettingService = function (options, data) {
		if (data.chartHyperlink) {
			services.setPath(options, "chart.events.click", function () { open(data.chartHyperlink); });
			services.setPath(options, "chart.style.cursor", "pointer");
			return;
		}
		(options.series || []).forEach(function (series) {
			if (series._jrid === data.seriesId) {
				series.cursor = "pointer";
				services.setPath(series, "point.events.click", function () { open(this[data.hyperlinkProperty]); });
			}
		});
	};
})(this);
