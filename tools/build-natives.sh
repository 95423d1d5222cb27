#!/bin/bash
# Runs in Maven's generate-sources phase (pom.xml, exec-maven-plugin): builds each C stand-in for a native library,
# stubs/native/NAME.c, into <buildDir>/native/libNAME.so with the JNI headers of the JDK that runs the build.
set -euo pipefail
BASE="$(cd "$(dirname "$0")/.." && pwd)"
OUT="${1:-$BASE/target}/native"
JDK="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
mkdir -p "$OUT"
for src in "$BASE"/stubs/native/*.c; do
	gcc -shared -fPIC -O2 -Wall -I "$JDK/include" -I "$JDK/include/linux" -o "$OUT/lib$(basename "$src" .c).so" "$src"
done
