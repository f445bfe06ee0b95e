#!/bin/sh
# Run by Maven (generate-sources) after dependency:copy-dependencies put every AAR into target/aar.
# Unpacks each AAR, puts its classes.jar (and libs/*.jar) contents into target/classes, links the app's
# and all AARs' resources with aapt v1 against framework-res (API 29) into target/resources.ap_, writes
# R.java for the app and for every AAR package that uses resources, and compiles them into target/classes.
set -e
cd "$(dirname "$0")"
T=$PWD/target
x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
S="-S src/main/res"; P=""
mkdir -p "$T/classes" "$T/r"
for f in "$T"/aar/*.aar; do
  d=${f%.aar}; mkdir -p "$d"; x "$f" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$T/classes"; done
  [ -d "$d/res" ] || continue
  # aapt v1 knows no <id> tag, no format on android: attributes, no forward @id/ references,
  # no fraction (30%) dimens; and API 31+ folders reference attributes missing from API 29 framework-res
  find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g' \
    -e 's|<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|' {} +
  rm -rf "$d"/res/*-v31 "$d"/res/*-v31-*
  S="$S -S $d/res"
  [ -s "$d/R.txt" ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $S --extra-packages "${P#:}" \
  -J "$T/r" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/r" -name R.java)
