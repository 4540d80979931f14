#!/bin/bash
# Builds the plug-in and runs its tests in a started workbench; starts Xvfb when there is no DISPLAY.
set -e
cd "$(dirname "$0")"
if [ -z "$DISPLAY" ]; then
  Xvfb :42 -screen 0 1280x1024x24 -nolisten tcp & XVFB=$!
  trap 'kill $XVFB' EXIT
  export DISPLAY=:42
  sleep 1
fi
mvn -B -q -f prereqs install
mvn -B clean verify
