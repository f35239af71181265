#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar (classes onto the class path, res/ to aapt), runs Debian's aapt to make com.svw.dvr.R,
# the libraries' R classes and the resource apk Robolectric reads, and builds the native stand-ins.
# Arguments: framework-res.apk, jetifier-processor's class path.
set -euo pipefail
cd "$(dirname "$0")/.."
fw=$1
jetifier_cp=$2
t=target
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p $t/classes/com/android/tools $t/test-classes $t/generated-sources/r $t/native $t/aar-x
res=(-S src/main/res)
pkgs=()
# Test-only AARs (Robolectric's) go to the test class path and give no resources.
for aar in $t/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    d=$t/aar-x/$name
    out=$t/classes
    if [ ! -e "$t/aar/$name.aar" ]; then out=$t/test-classes; fi
    if [ ! -d "$d" ]; then
        case $name in
            recyclerview-swipe-*)
                # Built on the old support library: jetifier rewrites it to androidx first.
                java -cp "$jetifier_cp" build/Jetify.java "$aar" $t/aar-x/$name-androidx.aar
                aar=$t/aar-x/$name-androidx.aar
                ;;
        esac
        unzip -q -o "$aar" -d "$d"
        if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $out -x 'META-INF/*'; fi
        # aapt1 reads <item type="id" .../> where newer tools write <id .../>.
        find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    fi
    if [ $out = $t/classes ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

# aapt1 and framework-res (API 29) don't know newer android: attributes that the libraries use;
# build/android-attrs declares them with their real public ids as a second framework package.
aapt package -f -x -M build/android-attrs/AndroidManifest.xml -S build/android-attrs/res \
    -I "$fw" -F $t/android-attrs.apk 2> >(grep -v "ResourceType W" >&2)
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I "$fw" -I $t/android-attrs.apk -J $t/generated-sources/r -F $t/resources.ap_ \
    2> >(grep -v "ResourceType W" >&2)
cat > $t/classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.svw.dvr
EOP

for c in stubs/native/*.c; do
    [ -e "$c" ] || continue
    gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" \
        -o "$t/native/lib$(basename "$c" .c).so" "$c"
done
