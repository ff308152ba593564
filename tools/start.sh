#!/usr/bin/env bash
# Starts the program: the stand-in servers and the app in its host Robolectric from its launcher
# activity (standin.StartApp), printing what the screen shows. On x86_64, where Robolectric has its
# native graphics, it also saves a screenshot to target/screen.png.
# Extra Maven options pass through, e.g. -Dstandin.user=alice to start signed in.
set -euo pipefail
cd "$(dirname "$0")/.."
args=(-Dtest=StartApp)
if [ "$(uname -m)" = x86_64 ]; then
  args+=(-Drobolectric.graphicsMode=NATIVE)
fi
exec mvn -B test "${args[@]}" "$@"
