#!/usr/bin/env bash
# Called by the pom in generate-sources: unpacks the AARs (classes into target/classes, res/ for aapt),
# copies the sources that are in the build into target/src-main, runs Debian's aapt (R classes and the
# resource package) and writes Robolectric's test_config.properties.
# Arguments: the compile AARs and the test-only AARs (path lists), the excluded source files.
set -euo pipefail
main_aars=$1 test_aars=$2 excluded=$3
t=target
mkdir -p $t/aars $t/classes $t/test-classes/com/android/tools

unpack() { # aar, classes dir
  local d=$t/aars/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$1" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*'
  done
  return 0
}

res_dirs=() packages=()
IFS=: read -ra aars <<< "$main_aars"
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  unpack "$aar" $t/classes
  d=$t/aars/$(basename "$aar" .aar)
  if [ -d "$d/res" ]; then
    res_dirs+=(-S "$d/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
IFS=: read -ra aars <<< "$test_aars"
for aar in "${aars[@]}"; do
  [ -n "$aar" ] && unpack "$aar" $t/test-classes
done

rm -rf $t/src-main && mkdir -p $t/src-main
cp -r src/main/java/. $t/src-main/
[ -d stubs ] && cp -r stubs/. $t/src-main/
for f in $excluded; do rm -f "$t/src-main/$f"; done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J $t/src-main -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ch.belleren.sevenmetronome
PROPS
