#!/usr/bin/env bash
# Starts the example runner with this module's classpath (build first: mvn -B install -DskipTests
# at the top). Usage: ./run.sh <report.jrxml> <output.ext> [name=value ...]
# or, for the stand-in report server: ./run.sh --server <port> <user[|organization]:password>...
# The licensed parts need the host's licence provider: put its classes or jar on EXTRA_CLASSPATH.
# JAVA_OPTS may set JasperReports settings, e.g. -Dcom.brirenex.jasperreports.highcharts.generate.image=true
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
main=com.brirenex.example.ReportRunner
if [ "${1:-}" = "--server" ]; then
	shift
	main=com.brirenex.stubs.ReportServerStandIn
fi
exec java ${JAVA_OPTS:-} -cp "target/classes:$(cat target/classpath.txt)${EXTRA_CLASSPATH:+:$EXTRA_CLASSPATH}" "$main" "$@"
