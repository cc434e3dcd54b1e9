#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs that
# maven-dependency-plugin copied to target/aar onto the class path, makes R
# and the resources apk with Debian's aapt, writes Robolectric's
# test_config.properties and generates the Thrift classes.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out="$base/target"
aars="$out/aar"
x="$out/aar-x"
framework=/usr/share/android-framework-res/framework-res.apk

# 1. AARs: classes.jar and libs/*.jar into target/classes, res kept per AAR
mkdir -p "$x" "$out/classes"
for dir in "$x"/*; do
  [ -e "$dir" ] && [ ! -e "$aars/$(basename "$dir").aar" ] && rm -rf "$dir"
done
res_args=()
packages=()
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$x/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

# 2. R and the resources apk (with the assets)
gen_r="$out/generated-sources/r"
rm -rf "$gen_r"; mkdir -p "$gen_r"
extra=$(IFS=:; echo "${packages[*]:-}")
aapt package -f -m --auto-add-overlay \
  -J "$gen_r" -F "$out/resources.apk" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  ${extra:+--extra-packages "$extra"} \
  -I "$framework"

# 3. Robolectric finds the app's resources through this file
cfg="$out/test-classes/com/android/tools"
mkdir -p "$cfg"
{
  echo "android_resource_apk=$out/resources.apk"
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_merged_assets=$base/src/main/assets"
  echo "android_custom_package=com.qualatec.cloudcampus"
} > "$cfg/test_config.properties"

# 4. Thrift: every IDL file at the top of src/main/thrift (include/ holds the
#    types that are checked in as Java, declared for the others to include)
gen_t="$out/generated-sources/thrift"
rm -rf "$gen_t"; mkdir -p "$gen_t"
for idl in "$base"/src/main/thrift/*.thrift; do
  [ -e "$idl" ] || continue
  thrift --gen java:generated_annotations=suppress -I "$base/src/main/thrift" -out "$gen_t" "$idl"
done
