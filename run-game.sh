#!/usr/bin/env bash
# Starts the game: builds it, starts the HTTP server stand-in on 127.0.0.1, and opens the MIDlet
# KeyCanvas in MicroEmulator's window (under Xvfb when there is no display).
set -euo pipefail
cd "$(dirname "$0")"
PORT=8765   # game.jad names this port in AGES-URL-SITE
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="target/classes:$(cat target/cp.txt)"
java -cp "$CP" -Dstandin.data=stubs/server/data server.StandInServer "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
RUN=(java -Dphone.storage.dir=target/phone-storage -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT"
     -cp "$CP" org.microemu.app.Main --usesystemclassloader -d host/device.xml KeyCanvas --propertiesjad game.jad)
if [ -z "${DISPLAY:-}" ]; then xvfb-run -a -s "-screen 0 800x600x24" "${RUN[@]}"; else "${RUN[@]}"; fi
