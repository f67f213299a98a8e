#!/bin/sh
# Unpacks the AAR dependencies into target/classes and builds R and the resource APK with aapt.
# Called by the build (maven-antrun-plugin) as: sh aar.sh JAVA_HOME
set -e
JDK="$1"
[ -x "$JDK/bin/javac" ] || JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
ROOT=$(pwd)
mkdir -p target/classes target/aar-x target/r target/test-classes/com/android/tools
RES=""
PKGS=""
for aar in target/dependency/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=target/aar-x/$name
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && RES="$RES -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS="$PKGS $pkg"
done
PKGS=$(for p in $PKGS; do echo "$p"; done | sort -u | paste -sd: -)
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $ASSETS $RES \
    -I /usr/share/android-framework-res/framework-res.apk -J target/r --extra-packages "$PKGS" -F target/app.ap_
find target/r -name '*.java' > target/r-sources.txt
"$JDK/bin/javac" -nowarn -source 8 -target 8 -d target/classes @target/r-sources.txt 2>&1 | grep -v '^warning' || true
[ -f target/classes/com/lanrovel/cekduit/R.class ] || { echo "R was not compiled"; exit 1; }
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$ROOT/target/app.ap_
PROPS
