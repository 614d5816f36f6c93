#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks each AAR that copy-dependencies left in target/aars,
# puts its classes on the class path (the androidx.test ones on the test class path only),
# makes R with Debian's aapt over the app's and the AARs' resources, and writes the
# test_config.properties through which Robolectric finds the app.
set -e
t=target; res=; pkgs=
mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
for a in $t/aars/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  case $(basename "$d") in
    androidx.*) out=$t/test-classes ;;
    *) out=$t/classes
       if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
       pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)" ;;
  esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $out -x 'META-INF/*'; fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  --extra-packages "${pkgs#:}" -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.app.lockapp\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
