#!/usr/bin/env bash
# The start: builds the app and runs it on the device stand-in (DeviceRunner), reading commands
# from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/device.classpath >&2
exec java ${DEVICE_LOG:+-Ddevice.log=true} ${DEVICE_PRODUCT:+-Ddevice.product=$DEVICE_PRODUCT} -Drobolectric.usePreinstrumentedJars=false -Dorg.robolectric.logging=stderr \
    -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/device.classpath)" \
    com.telvivik.device.DeviceRunner
