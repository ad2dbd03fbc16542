#!/usr/bin/env bash
# Unpacks the AARs in target/aar and links all resources and assets with aapt; R classes go to target/r.
set -euo pipefail
capacitor=node_modules/@capacitor/android/capacitor/src/main
resources=() packages=()
mkdir -p target/classes target/r
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
  if [ -d "$dir/res" ]; then
    # aapt 1 reads neither <id name="..."/> nor android:lStar (API 31, which its framework-res lacks).
    find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=\("[^"]*"\)/<item type="id" name=\1/g' \
      -e 's/name="android:lStar"/format="float" name="android_lStar"/' {} +
    resources+=(-S "$dir/res")
  fi
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
  if [ -f "$dir/classes.jar" ]; then (cd target/classes && jar xf "../../$dir/classes.jar"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$capacitor/res" \
  "${resources[@]}" -A src/main/assets -A "$capacitor/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J target/r \
  --custom-package com.getcapacitor.android --extra-packages "$(IFS=:; echo "${packages[*]}")"
