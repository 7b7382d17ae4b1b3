#!/usr/bin/env bash
# Runs Debian's aapt once over the app's resources and every unpacked AAR:
#  - writes R.java for the app package and for every AAR package (same ids: --extra-packages)
#  - writes the binary resource apk (.ap_) that Robolectric loads (binary resources mode)
# Called by exec-maven-plugin in generate-sources; all paths come from the pom.
set -euo pipefail

AAPT=$1          # aapt executable (Debian package "aapt")
FRAMEWORK=$2     # framework-res.apk (Debian package "android-framework-res")
MANIFEST=$3      # the app's AndroidManifest.xml
APP_RES=$4       # the app's res/ folders, ':'-joined (the app first, then the stand-ins' own)
APP_ASSETS=$5    # the app's assets/ folder (may not exist)
AAR_DIR=$6       # one sub-folder per unpacked AAR
R_OUT=$7         # where R.java files go (added as a source root)
APK_OUT=$8       # resource apk to write

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }

res_args=()
IFS=: read -ra app_res_dirs <<< "$APP_RES"
for d in "${app_res_dirs[@]}"; do [ -d "$d" ] && res_args+=(-S "$d"); done
extra_pkgs=()
asset_dirs=()
# Sorted for a stable result; the app's own res comes first and wins any clash (--auto-add-overlay).
for aar in $(find "$AAR_DIR" -mindepth 1 -maxdepth 1 -type d | LC_ALL=C sort); do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && extra_pkgs+=("$pkg")
  if [ -d "$aar/res" ] && [ -n "$(find "$aar/res" -mindepth 2 -type f -print -quit)" ]; then
    res_args+=(-S "$aar/res")
  fi
  if [ -d "$aar/assets" ] && [ -n "$(find "$aar/assets" -type f -print -quit)" ]; then
    asset_dirs+=("$aar/assets")
  fi
done

# aapt takes a single -A: merge app + AAR assets into one folder (app wins).
MERGED_ASSETS=$(dirname "$APK_OUT")/merged-assets
rm -rf "$MERGED_ASSETS"; mkdir -p "$MERGED_ASSETS"
for d in "${asset_dirs[@]+"${asset_dirs[@]}"}"; do cp -rn "$d"/. "$MERGED_ASSETS"/; done
[ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS"/. "$MERGED_ASSETS"/

# de-duplicate packages (two AARs may share one), join with ':'
pkgs=$(printf '%s\n' "${extra_pkgs[@]}" | LC_ALL=C sort -u | paste -sd: -)

rm -rf "$R_OUT"; mkdir -p "$R_OUT" "$(dirname "$APK_OUT")"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  "${res_args[@]}" -A "$MERGED_ASSETS" \
  --extra-packages "$pkgs" \
  -J "$R_OUT" -F "$APK_OUT"
