#!/usr/bin/env bash
# Starts the example runner with this module's classpath (build first: mvn -B install -DskipTests
# at the top). Usage: ./run.sh <report.jrxml> <output.ext> [name=value ...]
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/classes:$(cat target/classpath.txt)" com.brirenex.example.ReportRunner "$@"
