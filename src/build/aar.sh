#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project's base directory.
# In : target/aars/*.aar  (maven-dependency-plugin:copy-dependencies puts every AAR there)
# Out: target/aar-classes/             classes of all AARs (added to javac's and surefire's class path)
#      target/generated-sources/aapt/  R.java for com.talmelin.core and for each AAR package with resources
#      target/aapt/resources.ap_       resource APK that Robolectric loads (see test_config.properties)
# Needs the Debian packages aapt, android-framework-res and unzip.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
RES=src/main/res

# Nothing to do when the AAR set and our own resources are unchanged since the last run
# (keeps R.java untouched, so javac need not recompile everything).
sig=$(ls "$T/aars"; cksum "$0"; find "$MANIFEST" "$RES" src/main/assets -type f -printf '%p %T@\n' | sort)
if [ -f "$T/aapt/resources.ap_" ] && [ "$sig" = "$(cat "$T/aapt/inputs" 2>/dev/null)" ]; then
  rm -rf "$T/aars"
  exit 0
fi

rm -rf "$T/aar" "$T/aar-classes" "$T/generated-sources/aapt" "$T/aapt"
mkdir -p "$T/aar" "$T/aar-classes" "$T/generated-sources/aapt" "$T/aapt"

srcs=(-S "$RES")     # aapt: the first -S wins when two define the same resource
pkgs=()
for f in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/aar-classes"; fi
  done
  if [ -d "$d/res" ]; then srcs+=(-S "$d/res"); fi
  # an AAR with an empty R.txt has no resources and its classes use no R class
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$MANIFEST" -A src/main/assets "${srcs[@]}" -I "$FW" \
  -J "$T/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$T/aapt/resources.ap_"

echo "$sig" > "$T/aapt/inputs"
# copy-dependencies never deletes: drop the copies so a removed AAR can't linger into the next run
rm -rf "$T/aars"
