#!/usr/bin/env bash
# Called by Maven (generate-sources) after maven-dependency-plugin has copied every AAR to
# target/aars/{main,test}/<artifactId>.aar. Unpacks them; Debian's aapt compiles src/main/res with
# the AARs' res/ into target/generated-sources/aapt/**/R.java and target/resources.ap_ (which
# Robolectric loads); the AARs' classes go to target/classes (tests' AARs: target/test-classes).
set -euo pipefail
BASEDIR=$1
TARGET=$2
JAR=${JAR:-jar}
[ -x "$JAR" ] || JAR=jar
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
GEN=$TARGET/generated-sources/aapt
rm -rf "$GEN"
mkdir -p "$GEN" "$TARGET/classes" "$TARGET/test-classes"

res_args=(-S "$BASEDIR/src/main/res")
extra_packages=()
unpack_jar() { (cd "$2" && "$JAR" xf "$1"); rm -f "$2/META-INF/MANIFEST.MF"; }

shopt -s nullglob
for packed in "$TARGET"/aars/main/*.aar "$TARGET"/aars/test/*.aar; do
  dir=${packed%.aar}
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && "$JAR" xf "$packed")
  rm -f "$packed"
done
for aar in "$TARGET"/aars/main/*/; do
  aar=${aar%/}
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    extra_packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
  [ -f "$aar/classes.jar" ] && unpack_jar "$aar/classes.jar" "$TARGET/classes"
  for j in "$aar"/libs/*.jar; do unpack_jar "$j" "$TARGET/classes"; done
done
for aar in "$TARGET"/aars/test/*/; do
  aar=${aar%/}
  [ -f "$aar/classes.jar" ] && unpack_jar "$aar/classes.jar" "$TARGET/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$BASEDIR/src/main/assets" \
  -I "$FRAMEWORK_RES" -J "$GEN" --extra-packages "$(IFS=:; echo "${extra_packages[*]}")" \
  -F "$TARGET/resources.ap_"
# the app's own Manifest.java holds the permission aapt writes again
rm -f "$GEN/com/dratatec/Manifest.java"
