#!/usr/bin/env bash
# Unpacks the support-library AARs (Maven puts none on a class path) and makes R with aapt.
# Args: target dir, framework-res.apk, main AARs (path list), all AARs including test scope.
set -euo pipefail
target=$1 framework=$2 main=$3 all=$4
base=$(cd "$(dirname "$0")/.." && pwd)
res_args=()
unpack() { # aar, classes dir
  local d="$target/aar/$(basename "$(dirname "$(dirname "$1")")")-$(echo "$1" | md5sum | cut -c1-6)"
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$1" -d "$d"; fi
  mkdir -p "$2"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  return 0
}
IFS=: read -ra mains <<<"$main"
for a in "${mains[@]}"; do [ -n "$a" ] && unpack "$a" "$target/classes"; done
IFS=: read -ra alls <<<"$all"
for a in "${alls[@]}"; do
  [ -n "$a" ] && [[ ":$main:" != *":$a:"* ]] && unpack "$a" "$target/test-classes"
done
gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -A "$base/src/main/assets" -I "$framework" \
  --extra-packages android.support.v7.appcompat:com.jalribex.newjstylehealth \
  -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.jstyle.nologin.smarttop
PROPS
