#!/bin/sh
# Starts the local Prosody, builds the program and starts it in a MicroEmulator window (under Xvfb where there is no display).
set -e
cd "$(dirname "$0")"
prosody/start.sh
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/run.classpath -Dmdep.includeScope=test
set -- java -Dsupports.video.capture=true -Dsupports.audio.capture=true \
  -cp "target/classes:$(cat target/run.classpath)" org.microemu.app.Main \
  --appclassloader system unnamed.ClientMIDlet --propertiesjad client.jad
if [ -z "$DISPLAY" ]; then set -- xvfb-run -a -s "-screen 0 800x600x24" "$@"; fi
exec "$@"
