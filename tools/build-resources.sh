#!/bin/bash
# Runs in Maven's generate-sources phase (pom.xml, exec-maven-plugin).
# 1. Unpacks the support-library AARs: their classes.jar into the compile output, their res/ for aapt.
# 2. Runs aapt: R.java for com.drarano.omna (and the extra packages) and target/resources.ap_.
# 3. Writes Robolectric's test_config.properties.
set -euo pipefail
BASE="$(cd "$(dirname "$0")/.." && pwd)"
OUT="${1:-$BASE/target}"
MAIN="$BASE/src/main"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$OUT/classes" "$OUT/test-aar" "$OUT/aar-res" "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools"
res_args=()
packages=(com.drarano.solsalix.resources)
for aar in "$OUT"/aars/*.aar; do
	[ -e "$aar" ] || continue
	name="$(basename "$aar" .aar)"
	# Robolectric's own AARs (test scope) go on the test class path only
	if [[ "$name" == monitor-* ]]; then
		unzip -p "$aar" classes.jar > "$OUT/test-aar/monitor.jar"
		continue
	fi
	[[ "$name" == espresso-* ]] && continue
	stamp="$OUT/aar-res/$name.done"
	if [ ! -e "$stamp" ]; then
		tmp="$(mktemp -d)"
		unzip -q -o "$aar" -d "$tmp"
		if [ -e "$tmp/classes.jar" ]; then
			unzip -q -o "$tmp/classes.jar" -d "$OUT/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
		fi
		if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
			rm -rf "$OUT/aar-res/$name"
			mv "$tmp/res" "$OUT/aar-res/$name"
			sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 > "$OUT/aar-res/$name.package"
		fi
		rm -rf "$tmp"
		touch "$stamp"
	fi
	if [ -d "$OUT/aar-res/$name" ]; then
		res_args+=(-S "$OUT/aar-res/$name")
		packages+=("$(cat "$OUT/aar-res/$name.package")")
	fi
done

extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
	-J "$OUT/generated-sources/r" \
	-M "$MAIN/AndroidManifest.xml" \
	-S "$MAIN/res" "${res_args[@]}" \
	-A "$MAIN/assets" \
	-I "$FRAMEWORK_RES" \
	--extra-packages "$extra" \
	-F "$OUT/resources.ap_"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$MAIN/AndroidManifest.xml
android_merged_assets=$MAIN/assets
android_custom_package=com.drarano.omna
PROPS
