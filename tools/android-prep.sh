#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Called by maven-antrun-plugin
# (phase generate-sources) after maven-dependency-plugin:copy-dependencies copied the AARs.
#
#   android-prep.sh unpack AAR_DIR CLASSES_DIR
#       unpacks each AAR_DIR/*.aar into AAR_DIR/<name>/ (classes.jar, libs/, res/, manifest, R.txt)
#       and extracts the classes of classes.jar + libs/*.jar into CLASSES_DIR
#   android-prep.sh aapt MANIFEST APP_RES AAR_DIR R_GEN_DIR OUT_APK TEST_CLASSES_DIR [ASSETS] [PACKAGES]
#       runs Debian's aapt (v1) over APP_RES plus every AAR_DIR/*/res, writes R.java
#       (app package, the PACKAGES (a:b) that share the app's R, and one R per AAR package that
#       has resources) and a binary resources apk with ASSETS,
#       and TEST_CLASSES_DIR/com/android/tools/test_config.properties for Robolectric
#   android-prep.sh sources LIST OUT_DIR
#       links each .kt/.java file named in LIST (files or folders, relative to the project root,
#       '#' starts a comment) into OUT_DIR, the one source root that Kotlin and javac compile
set -euo pipefail
framework_res=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

unpack() { # $1 = folder with *.aar, $2 = class output folder
  local aar dir jar
  mkdir -p "$1" "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      # skip META-INF: only *.version files, plus androidx.test:monitor's *.kotlin_module
      # (Kotlin 2 metadata that Kotlin 1.7 can't parse: "invalid tag (zero)")
      if unzip -Z1 "$jar" | grep '^META-INF/' >/dev/null; then
        # exit 11 = nothing left to extract (support-v4's classes.jar is only META-INF)
        unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
      else
        unzip -q -o "$jar" -d "$2"
      fi
    done
  done
}

package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

run_aapt() {
  local manifest app_res aar_dir gen apk test_classes dir extra app_pkg
  manifest=$(realpath "$1"); app_res=$(realpath "$2"); aar_dir=$3; gen=$4; apk=$5; test_classes=$6
  local res_args=(-S "$app_res") pkgs=() asset_args=()   # first -S wins: the app's res/ overrides the AARs'
  [ -n "${7:-}" ] && [ -d "$7" ] && asset_args=(-A "$(realpath "$7")")
  [ -n "${8:-}" ] && pkgs+=("$8")
  for dir in "$aar_dir"/*/; do
    dir=${dir%/}
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    # an R class is needed only for AARs that declare resources (non-empty R.txt)
    [ -s "$dir/R.txt" ] && pkgs+=("$(package_of "$dir/AndroidManifest.xml")")
  done
  extra=$(IFS=:; echo "${pkgs[*]}")
  rm -rf "$gen"; mkdir -p "$gen" "$(dirname "$apk")"
  aapt package -f -m --auto-add-overlay \
    -M "$manifest" "${res_args[@]}" \
    -I "$framework_res" \
    "${asset_args[@]}" -J "$gen" -F "$apk" \
    --extra-packages "$extra"
  # the manifest's <permission> makes aapt write a Manifest class per R package; the app keeps
  # its own (src/main/java/com/solnelix/homemat/Manifest.java) and uses no other
  find "$gen" -name Manifest.java -delete
  app_pkg=$(package_of "$manifest")
  mkdir -p "$test_classes/com/android/tools"
  # Robolectric (binary resources) needs only android_resource_apk; the other two
  # keys are what the Android Gradle plugin writes as well
  cat > "$test_classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$apk")
android_merged_manifest=$manifest
android_custom_package=$app_pkg
PROPS
  echo "android-prep: aapt over $(( ${#res_args[@]} / 2 )) res folders; R for $app_pkg + ${#pkgs[@]} AAR packages"
}

link_sources() { # $1 = list file, $2 = output source root
  local top entry file rel pkg
  top=$(cd "$(dirname "$1")" && pwd)
  rm -rf "$2"; mkdir -p "$2"
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$1" | while read -r entry; do
    [ -n "$entry" ] || continue
    [ -e "$top/$entry" ] || { echo "android-prep: $entry is not there" >&2; exit 1; }
    find "$top/$entry" -type f \( -name '*.kt' -o -name '*.java' \) | while read -r file; do
      rel=${file#"$top"/}
      # a .java file goes under its package's folders: Kotlin finds Java sources only there
      case $file in *.java)
        pkg=$(sed -n 's/^[[:space:]]*package[[:space:]]\{1,\}\([A-Za-z0-9_.]*\)[[:space:]]*;.*/\1/p' "$file" | head -n1)
        rel=${pkg//.//}${pkg:+/}$(basename "$file") ;;
      esac
      mkdir -p "$2/$(dirname "$rel")"
      ln -sf "$file" "$2/$rel"
    done
  done
  echo "android-prep: $(find "$2" -type l | wc -l) source files from $1"
}

cmd=$1; shift
case $cmd in
  unpack) unpack "$@" ;;
  aapt)   run_aapt "$@" ;;
  sources) link_sources "$@" ;;
  *) echo "usage: $0 unpack|aapt|sources ..." >&2; exit 2 ;;
esac
