/*
 * Chart data service: turns the chart data model that ChartDataSettingService writes (chart
 * properties, x and y categories, series with their items) into Highcharts options. It also holds
 * what the other services share: the service registry, property paths and the chart rendering.
 */
(function (global) {
	var services = global.JRHighchartsServices = global.JRHighchartsServices || {};

	// "a.b[1].c" -> ["a", "b", 1, "c"]
	function pathTokens(path) {
		var tokens = [];
		path.split(".").forEach(function (part) {
			var match = /^([^\[]+)((\[\d+\])*)$/.exec(part);
			tokens.push(match ? match[1] : part);
			if (match && match[2]) {
				match[2].replace(/\[(\d+)\]/g, function (all, index) { tokens.push(parseInt(index, 10)); });
			}
		});
		return tokens;
	}

	services.propertyValue = function (property) {
		if (property.isFunction && typeof property.val === "string") {
			return new Function("return (" + property.val + ");")();
		}
		return property.val;
	};

	services.setPath = function (target, path, value) {
		var tokens = pathTokens(path), node = target;
		for (var i = 0; i < tokens.length - 1; i++) {
			if (node[tokens[i]] == null || typeof node[tokens[i]] !== "object") {
				node[tokens[i]] = typeof tokens[i + 1] === "number" ? [] : {};
			}
			node = node[tokens[i]];
		}
		node[tokens[tokens.length - 1]] = value;
	};

	// a list of {prop, val, isFunction} entries, nulls skipped
	services.applyProperties = function (target, properties) {
		(properties || []).forEach(function (property) {
			if (property) {
				services.setPath(target, property.prop, services.propertyValue(property));
			}
		});
	};

	services.dataSettingService = function (options, data) {
		services.applyProperties(options, data.properties);
		if (data.xCategories) {
			services.setPath(options, "xAxis.categories", data.xCategories);
		}
		if (data.yCategories) {
			services.setPath(options, "yAxis.categories", data.yCategories);
		}
		options.series = (data.series || []).map(function (dataSeries) {
			var series = { name: dataSeries.name, _jrid: dataSeries._jrid };
			services.applyProperties(series, dataSeries.properties);
			series.data = (dataSeries.data || []).map(function (item) {
				var point = {};
				Object.keys(item).forEach(function (key) {
					if (key !== "properties") {
						point[key] = item[key];
					}
				});
				services.applyProperties(point, item.properties);
				return point;
			});
			return series;
		});
	};

	// the services in order, each {service, data}; nulls skipped
	services.buildOptions = function (serviceEntries) {
		var options = {};
		(serviceEntries || []).forEach(function (entry) {
			if (entry) {
				var service = services[entry.service];
				if (typeof service !== "function") {
					throw new Error("Unknown chart service " + entry.service);
				}
				service(options, entry.data);
			}
		});
		return options;
	};

	// config: {services, chartDimensions, renderTo, globalOptions}; returns the chart
	services.render = function (config, extraOptions) {
		if (config.globalOptions) {
			Highcharts.setOptions(config.globalOptions);
		}
		var options = services.buildOptions(config.services);
		var constructorName = options._jrhcConstructor || "chart";
		delete options._jrhcConstructor;
		options.chart = options.chart || {};
		if (config.chartDimensions) {
			options.chart.width = config.chartDimensions.width;
			options.chart.height = config.chartDimensions.height;
		}
		if (extraOptions) {
			Highcharts.merge(true, options, extraOptions);
		}
		return Highcharts[constructorName](config.renderTo, options);
	};
})(this);
