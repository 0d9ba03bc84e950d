#!/bin/bash
# usage: aapt.sh <app-basedir> <aars-dir> <out-dir>
# Compiles app res + all AAR res dirs with Debian aapt v1 against API-29 framework-res, producing
#   <out-dir>/resources.ap_   (binary resource package for Robolectric)
#   <out-dir>/r/**/R.java     (R for the app package and for every library package)
set -euo pipefail
app=$1; aars=$2; out=$3
mkdir -p "$out/r"
args=(package -f -m --auto-add-overlay --no-version-vectors
  -M "$app/src/main/AndroidManifest.xml"
  -I /usr/share/android-framework-res/framework-res.apk
  -S "$app/src/main/res")
while read -r d; do args+=(-S "$d"); done < "$aars/resdirs.txt"
[ -d "$app/src/main/assets" ] && args+=(-A "$app/src/main/assets")
args+=(-J "$out/r" -F "$out/resources.ap_"
  --extra-packages "$(paste -sd: "$aars/packages.txt"):com.renlalio.baselibrary")
echo "aapt ${args[*]}" > "$out/aapt-cmd.txt"
aapt "${args[@]}"
