#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): unpacks the AARs' classes onto the class
# paths, makes R.java and the packaged resources with aapt (with the card SDK's key.pfx asset,
# made from the stand-in server's key), builds the native stand-ins and writes Robolectric's
# test_config.properties.
# usage: tools/build.sh JAVA_HOME
set -euo pipefail
java_home=$1
cd "$(dirname "$0")/.."
base=$(pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # AAR folder, classes folder
    local aar name
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        rm -rf "$target/aars/$name"
        mkdir -p "$target/aars/$name"
        unzip -q -o "$aar" -d "$target/aars/$name"
        for jar in "$target/aars/$name"/classes.jar "$target/aars/$name"/libs/*.jar; do
            [ -e "$jar" ] || continue
            unzip -qq -o "$jar" -d "$2" -x "META-INF/*" 2>/dev/null || [ $? = 11 ]
        done
    done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

res_args=()
packages=ir.dorrora.mobilepayment
for aar in "$target/aar"/*.aar; do
    dir=$target/aars/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != android.support.compat ] && packages="$packages:$pkg"
done
"$java_home/bin/java" stubs/server/stubs/server/ServerKeys.java "$target/assets/key.pfx"
assets=(-A "$target/assets")
[ -d src/main/assets ] && assets+=(-A src/main/assets)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -I "$framework" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" "${assets[@]}" --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/native"
for source in stubs/native/*.c; do
    gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
        -o "$target/native/lib$(basename "$source" .c).so" "$source"
done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
