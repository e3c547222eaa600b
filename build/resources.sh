#!/usr/bin/env bash
# generate-sources step: puts the androidx AARs' classes on the class path (target/classes),
# links src/main/res with their resources through Debian's aapt into R.java and
# target/resources.ap_, and writes the config through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aars" "$T/aar" "$T/test-aars"
copy() { # scope, folder
  mvn -q -o org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies \
    -DincludeTypes=aar -DincludeScope="$1" -DoutputDirectory="$2" 2>/dev/null ||
    mvn -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies \
      -DincludeTypes=aar -DincludeScope="$1" -DoutputDirectory="$2"
}
copy runtime "$T/aars"
# AARs the tests alone use (androidx.test, which Robolectric calls): classes only
copy test "$T/test-aars"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
for aar in "$T"/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > "$T/test-aars/classes.jar" && unzip -qqo "$T/test-aars/classes.jar" -d "$T/test-classes" -x 'META-INF/*'
done
res_args=() packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
  # Kotlin finds the top-level functions of the -ktx libraries through their module files.
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$T/classes" 2>/dev/null || true
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 knows neither <id name="x"/> nor the API 31 attribute android:lStar.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -m -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.velbenor
PROPS
