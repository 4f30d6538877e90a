#!/usr/bin/env bash
# Fetches the androidx AARs and jars one by one (their POMs can't resolve together), unpacks their
# classes onto the class paths and links the resources with Debian's aapt (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
REPO=${1:-$HOME/.m2/repository}
T=target; C=androidx.compose; L=androidx.lifecycle:lifecycle; N=androidx.navigation:navigation
APP="androidx.activity:activity:1.9.3 androidx.activity:activity-compose:1.9.3
androidx.activity:activity-ktx:1.9.3 androidx.annotation:annotation-experimental:1.4.1
androidx.arch.core:core-runtime:2.2.0 androidx.autofill:autofill:1.0.0
$C.material3:material3-android:1.3.1 androidx.core:core:1.13.1 androidx.core:core-ktx:1.13.1
androidx.customview:customview-poolingcontainer:1.0.0 androidx.emoji2:emoji2:1.3.0
androidx.graphics:graphics-path:1.0.1 androidx.interpolator:interpolator:1.0.0
androidx.profileinstaller:profileinstaller:1.3.1 androidx.savedstate:savedstate:1.2.1
androidx.savedstate:savedstate-ktx:1.2.1 androidx.startup:startup-runtime:1.1.1
androidx.tracing:tracing:1.1.0 androidx.versionedparcelable:versionedparcelable:1.1.1"
for a in animation:animation animation:animation-core foundation:foundation \
  foundation:foundation-layout material:material-icons-core material:material-icons-extended \
  material:material-ripple runtime:runtime runtime:runtime-saveable ui:ui ui:ui-geometry \
  ui:ui-graphics ui:ui-text ui:ui-unit ui:ui-util; do APP+=" $C.$a-android:1.7.6"; done
for a in livedata-core process runtime-android runtime-compose-android runtime-ktx-android \
  viewmodel-android viewmodel-compose-android viewmodel-ktx viewmodel-savedstate; do
  APP+=" $L-$a:2.8.7"; done
for a in common common-ktx compose runtime runtime-ktx; do APP+=" $N-$a:2.8.5"; done
JARS="androidx.annotation:annotation-jvm:1.8.1 androidx.arch.core:core-common:2.2.0
androidx.collection:collection-jvm:1.4.4 androidx.collection:collection-ktx:1.4.4
androidx.concurrent:concurrent-futures:1.1.0 $L-common-jvm:2.8.7 $L-common-java8:2.8.7
org.jetbrains.kotlinx:kotlinx-serialization-core-jvm:1.6.3"
TEST="$C.ui:ui-test-android:1.7.6 $C.ui:ui-test-junit4-android:1.7.6
$C.ui:ui-test-manifest:1.7.6 androidx.test:annotation:1.0.1 androidx.test:core:1.5.0
androidx.test:monitor:1.8.0 androidx.test:runner:1.5.0 androidx.test.espresso:espresso-core:3.5.0
androidx.test.espresso:espresso-idling-resource:3.7.0 androidx.test.ext:junit:1.1.5
androidx.test.services:storage:1.4.2"

# Writes a throwaway POM that copies each artifact alone, with no transitive resolution.
fetch() { # dir type coordinates...
  local dir=$1 type=$2; shift 2
  [ -d "$T/$dir" ] && return
  { echo "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId>"
    echo "<version>1</version><packaging>pom</packaging><build><plugins><plugin>"
    echo "<artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration>"
    echo "<outputDirectory>$PWD/$T/$dir</outputDirectory><artifactItems>"
    for c in "$@"; do IFS=: read -r g a v <<<"$c"
      echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$type</type></artifactItem>"
    done; echo "</artifactItems></configuration></plugin></plugins></build></project>"
  } >"$T/fetch-$dir.xml"
  mvn -B -q -f "$T/fetch-$dir.xml" dependency:copy -Dmaven.repo.local="$REPO"
}
mkdir -p $T/classes $T/test-classes $T/gen
fetch aar aar $APP; fetch jar jar $JARS; fetch test-aar aar $TEST
[ -f $T/resources.ap_ ] && exit 0

unpack() { # aar into
  local x=$T/ex/$(basename "$1" .aar); mkdir -p "$x"; unzip -qo "$1" -d "$x"
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  [ -d "$x/res" ] && [ "$2" = $T/classes ] || return 0
  # aapt 10 knows neither <id name=""/> nor API 31's android:lStar.
  grep -rlE '<id |android:lStar' "$x/res" | xargs -r sed -i -E \
    's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"/d' || true
  RES+=" -S $x/res"; PKGS+=":$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2)"
}
RES=""; PKGS=""
for f in $T/aar/*.aar; do unpack "$f" $T/classes; done
for f in $T/jar/*.jar; do unzip -qo "$f" -d $T/classes; done
for f in $T/test-aar/*.aar; do unpack "$f" $T/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $RES -J $T/gen \
  --custom-package androidx.core --extra-packages "${PKGS#:}" -F $T/resources.ap_
# androidx.core reads the dropped lStar attribute's index: it is the same as lStar's.
sed -i -E 's/^(.*int )ColorStateListItem_lStar( *=.*)$/&\n\1ColorStateListItem_android_lStar\2/' \
  $(grep -rl ColorStateListItem_lStar $T/gen)
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
