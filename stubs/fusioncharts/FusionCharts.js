/*
 * Stand-in for the single FusionCharts script that used to sit beside FusionCharts' Flash movies,
 * which can't be had here: it loads the scripts of the fusioncharts npm package (installed at the
 * top of the project) in its place, so that pages drawing charts with the JavaScript renderer run.
 */
(function () {
	var base = document.currentScript.src.replace(/[^\/]*$/, "") + "../../node_modules/fusioncharts/";
	["fusioncharts.js", "fusioncharts.charts.js", "fusioncharts.widgets.js", "fusioncharts.gantt.js",
		"fusioncharts.powercharts.js", "fusioncharts.maps.js", "maps/fusioncharts.world.js"].forEach(function (script) {
		document.write("<script type=\"text/javascript\" src=\"" + base + script + "\"><\/script>");
	});
})();
