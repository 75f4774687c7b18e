#!/usr/bin/env bash
# Android steps of the Maven build: unpacks the AARs (classes into target/classes or, for test-only
# AARs, target/test-classes), makes their values readable to Debian's AAPT1, runs aapt to make the R
# classes and the resource package, and writes Robolectric's test_config.properties.
# Usage: android-build.sh <target dir> <manifest> <package> <extra packages, ':'-separated>
set -euo pipefail
target=$1 manifest=$2 package=$3 extra=$4
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# One folder per AAR; test-only AARs are those not among the main ones.
unpack() { # aar dir, classes dir
    local aar=$1 classes=$2 name dir
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/res/values/values.xml" ]; then
            # AAPT1 refuses <id name="x"/> and a format= on an android: attr.
            sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g;
                s#(<attr name="android:[^"]+") format="[^"]*"#\1#g;
                s#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' "$dir/res/values/values.xml"
        fi
        if [ -f "$dir/classes.jar" ]; then
            mkdir -p "$dir/classes" && unzip -q -o "$dir/classes.jar" -d "$dir/classes" -x 'META-INF/*'
        fi
    fi
    # Kotlin finds a library's top-level functions (e.g. core-ktx's View.isVisible) through its .kotlin_module.
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$dir/classes" 2>/dev/null || true; }
    [ -d "$dir/classes" ] && cp -r "$dir/classes/." "$classes/"
    echo "$dir"
}

main_dirs=()
for aar in "$target"/aar/*.aar; do main_dirs+=("$(unpack "$aar" "$target/classes")"); done
for aar in "$target"/aar-test/*.aar; do
    [ -e "$target/aar/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes" >/dev/null
done

# Two AARs must not carry the same class.
dups=$(for d in "${main_dirs[@]}"; do [ -d "$d/classes" ] && (cd "$d/classes" && find . -name '*.class'); done | sort | uniq -d)
if [ -n "$dups" ]; then echo "Classes found in two AARs:" >&2; echo "$dups" | head >&2; exit 1; fi

# Glide, rewritten to AndroidX by the antrun step.
unzip -q -o "$target/glide/glide.jar" -d "$target/classes" -x 'META-INF/*'

# aapt: the app's resources first, then each library's; one R per package.
res_args=(-S "$base/src/main/res")
packages=$extra
for d in "${main_dirs[@]}"; do
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$package" ] && packages="$packages:$p"
done
aapt package -f -m --auto-add-overlay -M "$manifest" "${res_args[@]}" -I "$framework" \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$package
EOF
