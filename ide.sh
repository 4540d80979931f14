#!/bin/bash
# Starts the Eclipse IDE with this plug-in installed, on a fresh workspace (default: ./target/ide).
set -e
cd "$(dirname "$0")"
DIR=$(pwd)/target/ide
WORKSPACE=${1:-$DIR/workspace}
mvn -B -q -f prereqs install
mvn -B -q clean verify -DskipTests
mvn -B -q dependency:list -DoutputAbsoluteArtifactFilename=true -DoutputFile=target/deps.txt
mkdir -p $DIR/configuration
BUNDLES=$(pwd)/target/oracle.eclipse.tools.xmlbeans.ui-1.0.0-SNAPSHOT.jar
for jar in $(grep -o '/[^:]*\.jar$' target/deps.txt); do
  wrapped=${jar%.jar}-wrapped.jar
  [ -f $wrapped ] && jar=$wrapped
  case $(basename $jar) in junit*|org.eclipse.osgi-*|org.eclipse.equinox.launcher-*|*macosx*|*win32*|*cocoa*) continue;; esac
  unzip -p $jar META-INF/MANIFEST.MF 2>/dev/null | grep -q Bundle-SymbolicName && BUNDLES="$BUNDLES $jar"
done
{
  echo -n "osgi.bundles="
  for jar in $BUNDLES; do
    case $(basename $jar) in
      org.apache.felix.scr-*) echo -n "reference:file:$jar@1:start,";;
      org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) echo -n "reference:file:$jar@2:start,";;
      org.eclipse.core.runtime-*) echo -n "reference:file:$jar@start,";;
      *) echo -n "reference:file:$jar,";;
    esac
  done
  echo
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  echo "eclipse.ignoreApp=false"
} > $DIR/configuration/config.ini
exec java -jar $(grep -o '/[^:]*org.eclipse.osgi-3.22.0.jar' target/deps.txt) -configuration $DIR/configuration -data $WORKSPACE -clean
