// android-aar.groovy - run by gmavenplus-plugin (goal execute) in phase generate-sources.
//
// Maven puts no AAR on a class path, and the POMs of Kotlin-multiplatform androidx
// libraries name their AAR dependencies without <type>aar</type> (Maven then looks for
// a .jar that is not there) and with exact ranges like [2.8.3,2.8.3] that clash.
// This script, with the project's properties android.aars / android.test.aars:
//   1. collects the graph of those AAR roots (scope compile / test), highest version of
//      each groupId:artifactId wins (as in Gradle), then the project's
//      <dependencyManagement> pins win over that;
//   2. downloads each node as .aar or .jar (by the <packaging> of its POM), unpacks AARs
//      under target/android/aars and puts classes.jar (and libs/*.jar) and the plain jars
//      on the project's compile/test class path; also the AARs that Maven resolved itself
//      (e.g. androidx.test:monitor via Robolectric);
//   3. runs Debian's aapt over src/main/AndroidManifest.xml + src/main/res + every AAR's res:
//      target/android/resources.ap_ and R.java for the app and every library package
//      (compiled by maven-compiler-plugin from target/generated-sources/aapt);
//   4. writes com/android/tools/test_config.properties into target/test-classes, which is how
//      Robolectric finds the manifest and the compiled resources.
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.graph.DependencyNode
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import groovy.xml.XmlSlurper

long t0 = System.currentTimeMillis()
def system = session.container.lookup(RepositorySystem)
def rs = session.repositorySession
def repos = project.remoteProjectRepositories
def work = new File(project.build.directory, 'android')
def aarDir = new File(work, 'aars')
aarDir.mkdirs()
def frameworkRes = project.properties['android.framework.res'] ?: '/usr/share/android-framework-res/framework-res.apk'
def aaptExe = project.properties['android.aapt'] ?: 'aapt'
if (!new File(frameworkRes).isFile())
    throw new IllegalStateException("${frameworkRes} is missing: apt-get install aapt android-framework-res")

def splitList = { String s -> (s ?: '').trim().split(/[\s,]+/).findAll { it } }
def mainRoots = splitList(project.properties['android.aars'])
def testRoots = splitList(project.properties['android.test.aars'])

// pins from <dependencyManagement> (BOM imports included), by groupId:artifactId whatever the type
Map<String, String> pins = [:]
project.dependencyManagement?.dependencies?.each { pins["${it.groupId}:${it.artifactId}".toString()] = it.version }

def rootDeps = { ->
    mainRoots.collect { def p = it.split(':'); new Dependency(new DefaultArtifact(p[0], p[1], 'aar', p[2]), 'compile') } +
    testRoots.collect { def p = it.split(':'); new Dependency(new DefaultArtifact(p[0], p[1], 'aar', p[2]), 'test') }
}
def managed = { Map<String, String> versions ->
    versions.collectMany { ga, v ->
        def p = ga.split(':')
        ['jar', 'aar'].collect { ext -> new Dependency(new DefaultArtifact(p[0], p[1], ext, v), null) }
    }
}

// pass 1, repeated until nothing changes: the whole graph without conflict resolution, to find
// for each g:a the highest version that any node asks for, counting as Gradle does the
// constraints that Gradle writes into each POM's <dependencyManagement> (they keep an androidx
// group such as lifecycle on one version), and keeping a Kotlin-multiplatform root X on the
// version of X-android / X-jvm (an old root such as lifecycle-viewmodel-compose:2.6.2 is the
// pre-multiplatform library itself, and its classes clash with lifecycle-viewmodel-compose-android)
def dirty = new DefaultRepositorySystemSession(rs)
dirty.dependencyGraphTransformer = null
def pomConstraints = [:]   // "g:a:v" -> [[g, a, v], ...]
def constraintsOf = { g, a, v ->
    pomConstraints.computeIfAbsent("${g}:${a}:${v}".toString()) { k ->
        def pom
        try {
            pom = system.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(g, a, 'pom', v), repos, null)).artifact.file
        } catch (Exception e) { return [] }
        def t = pom.text
        def i = t.indexOf('<dependencyManagement>'), j = t.indexOf('</dependencyManagement>')
        if (i < 0 || j < i) return []
        (t.substring(i, j) =~ /(?s)<dependency>(.*?)<\/dependency>/).collect { m ->
            def body = m[1]
            def val = { tag -> def mm = (body =~ "<${tag}>\\s*([^<\\s]+)\\s*</${tag}>"); mm.find() ? mm.group(1) : null }
            [val('groupId'), val('artifactId'), val('version')]
        }.findAll { it.every { x -> x != null } && !it[2].contains('$') && !it[2].contains('[') && !it[2].contains('(') }
    }
}
def higher = { String x, String y -> x == null ? y : (y == null ? x : (new ComparableVersion(y) > new ComparableVersion(x) ? y : x)) }
Map<String, String> highest = new HashMap(pins)
for (int round = 1; ; round++) {
    def root1 = system.collectDependencies(dirty, new CollectRequest(rootDeps(), managed(highest), repos)).root
    Map<String, String> next = [:]
    def inGraph = [] as Set
    def seen = [] as Set
    def walk
    walk = { DependencyNode n ->
        if (!seen.add(System.identityHashCode(n))) return
        def a = n.artifact
        if (a != null) {
            def ga = "${a.groupId}:${a.artifactId}".toString()
            inGraph << ga
            next[ga] = higher(next[ga], a.version)
            constraintsOf(a.groupId, a.artifactId, a.version).each { c ->
                def cga = "${c[0]}:${c[1]}".toString()
                next[cga] = higher(next[cga], c[2])
            }
        }
        n.children.each { walk(it) }
    }
    walk(root1)
    next.keySet().retainAll(inGraph)
    inGraph.each { ga ->
        ['-android', '-jvm'].each { suffix ->
            def platform = ga + suffix
            if (next.containsKey(platform)) { def v = higher(next[ga], next[platform]); next[ga] = v; next[platform] = v }
        }
    }
    next.putAll(pins)
    if (next == highest) break
    if (round == 10) throw new IllegalStateException('android-aar: versions did not settle in 10 rounds')
    highest = next
}

// pass 2: Maven's normal conflict resolution with every g:a managed at that version
def root2 = system.collectDependencies(rs, new CollectRequest(rootDeps(), managed(highest), repos)).root
List<DependencyNode> preorder = []
def seen2 = [] as Set
def walk2
walk2 = { DependencyNode n -> if (seen2.add(System.identityHashCode(n))) { preorder << n; n.children.each { walk2(it) } } }
walk2(root2)

// what Maven already put on the class path wins (kotlin-stdlib, robolectric's jars, ...), but
// only for the scopes that Maven put it in: a node that the main code needs is not served by a
// test-scoped Maven artifact (Robolectric's com.google.guava:listenablefuture:9999.0-empty-to-
// avoid-conflict-with-guava, an empty jar, would otherwise hide CameraX's listenablefuture:1.0
// from the compile class path)
Map<String, String> onClasspath = [:]   // g:a -> Maven's scope
def mainScopes = ['compile', 'provided', 'system']
def noteOnClasspath = { String ga, String scope ->
    if (onClasspath[ga] == null || (scope in mainScopes && !(onClasspath[ga] in mainScopes))) onClasspath[ga] = scope
}
Map<String, Object> mavenArtifact = [:]
project.artifacts.findAll { it.artifactHandler.addedToClasspath }.each {
    def ga = "${it.groupId}:${it.artifactId}".toString()
    noteOnClasspath(ga, it.scope)
    mavenArtifact[ga] = it
}
def hasClasses = { File jar ->
    jar != null && jar.isFile() && new ZipFile(jar).withCloseable { z -> z.entries().any { it.name.endsWith('.class') } }
}

def packagingOf = { g, a, v ->
    def pom = system.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(g, a, 'pom', v), repos, null)).artifact.file
    def m = (pom.text =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/)
    m.find() ? m.group(1) : 'jar'
}
def resolveFile = { g, a, v, String ext ->
    try {
        return system.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(g, a, ext, v), repos, null)).artifact.file
    } catch (Exception e) { return null }
}

// Maven re-filters project.artifacts from its set of resolved artifacts before each mojo
// (MavenProject.setArtifactFilter), so the jars must go into that set; this mojo resolves
// scope test, so project.artifacts holds all of it now.
def extraArtifacts = new LinkedHashSet()
def addToClasspath = { String g, String a, String v, String scope, String classifier, File jar ->
    // Gradle's POMs give implementation dependencies scope runtime (e.g. foundation-layout under
    // foundation): put them on the compile class path too
    if (scope == 'runtime' || scope == null || scope == '') scope = 'compile'
    def h = new DefaultArtifactHandler('jar')
    h.addedToClasspath = true
    def art = new org.apache.maven.artifact.DefaultArtifact(g, a, v, scope, 'jar', classifier, h)
    art.file = jar
    art.resolved = true
    extraArtifacts << art
}

Set<String> fwAttrs = null
def frameworkAttrs = { ->
    if (fwAttrs == null) {
        def pr = new ProcessBuilder(aaptExe, 'dump', 'resources', frameworkRes).redirectErrorStream(true).start()
        def txt = pr.inputStream.text
        if (pr.waitFor() != 0) throw new IllegalStateException("aapt dump resources ${frameworkRes} failed:\n" + txt)
        fwAttrs = (txt =~ /spec resource 0x\w+ android:attr\/(\w+)/).collect { it[1] } as Set
    }
    fwAttrs
}

List<File> unpackedAars = []
Set<String> mainAarDirs = [] as Set   // AARs that the main code uses (not only the tests)
def unpackAar = { String g, String a, String v, String scope, File aar ->
    def dir = new File(aarDir, "${g}__${a}__${v}")
    def done = new File(dir, '.unpacked')
    if (!done.exists() || done.lastModified() < aar.lastModified()) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(aar).withCloseable { zip ->
            zip.entries().each { e ->
                def out = new File(dir, e.name)
                if (!out.canonicalPath.startsWith(dir.canonicalPath)) throw new IllegalStateException("bad entry ${e.name} in ${aar}")
                if (e.directory) { out.mkdirs(); return }
                out.parentFile.mkdirs()
                zip.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
            }
        }
        // AARs are built by aapt2 against a recent android.jar; Debian's aapt (v1) with the
        // API 29 framework-res.apk knows neither the <id name="..."/> short form nor framework
        // attributes newer than API 29 (androidx.core's styleable ColorStateListItem names
        // android:lStar, API 31): such an attribute becomes a local one named android_X, so
        // that the field R.styleable.<Styleable>_android_X still exists.
        new File(dir, 'res').listFiles()?.findAll { it.name.startsWith('values') }?.each { vdir ->
            vdir.listFiles().findAll { it.name.endsWith('.xml') }.each { x ->
                def t = x.getText('UTF-8')
                def t2 = t.replaceAll(/<id(\s+name=)/, '<item type="id"$1').replaceAll(/<\/id>/, '</item>')
                t2 = t2.replaceAll(/<attr\s+name="android:(\w+)"\s*\/>/) { all, name ->
                    name in frameworkAttrs() ? all : "<attr name=\"android_${name}\" format=\"float|reference|color|dimension|integer|boolean|string\"/>"
                }
                if (t2 != t) x.setText(t2, 'UTF-8')
            }
        }
        done.text = aar.name
    }
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) addToClasspath(g, a, v, scope, 'aar-classes', classes)
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each {
        addToClasspath(g, a, v, scope, 'aar-lib-' + it.name.replace('.jar', ''), it)
    }
    unpackedAars << dir
    if (scope != 'test') mainAarDirs << dir.name
}

// AARs that Maven itself resolved (type aar in a proper POM, e.g. androidx.test:monitor)
project.artifacts.findAll { it.type == 'aar' && it.file != null }.toList().each {
    unpackAar(it.groupId, it.artifactId, it.version, it.scope, it.file)
    noteOnClasspath("${it.groupId}:${it.artifactId}".toString(), it.scope)
}

def done = [] as Set
// a Kotlin-multiplatform library X whose graph holds both X-android (named by an Android POM)
// and X-jvm (named by the POM of the root X, the fallback for Maven consumers) would put the
// same classes on the class path twice: Gradle picks the Android variant, so does this script
// (e.g. androidx.compose.runtime:runtime-annotation-android + runtime-annotation-jvm)
def inGraph2 = preorder.findAll { it.dependency != null }.collect { "${it.artifact.groupId}:${it.artifact.artifactId}".toString() } as Set
preorder.each { DependencyNode n ->
    def d = n.dependency
    if (d == null) return
    def a = d.artifact
    def ga = "${a.groupId}:${a.artifactId}".toString()
    if (ga.endsWith('-jvm') && (ga[0..-5] + '-android') in inGraph2) {
        if (done.add(ga)) log.info("android-aar: ${ga}:${a.version} skipped, ${a.artifactId[0..-5]}-android is in the graph")
        return
    }
    def mavenScope = onClasspath[ga]
    def forMain = d.scope != 'test'
    if (mavenScope != null && (!forMain || mavenScope in mainScopes)) return
    if (!done.add(ga)) return
    if (mavenScope != null) {
        // Maven has it only for the tests, the main code needs it: if Maven's version is at least
        // the graph's and holds classes, raise its scope to compile (one copy, the higher version,
        // as Gradle's test class path would have); otherwise (e.g. Robolectric's Guava
        // listenablefuture:9999.0-empty-to-avoid-conflict-with-guava, an empty jar) add the graph's
        // version to the compile class path.
        def m = mavenArtifact[ga]
        if (m != null && new ComparableVersion(m.version) >= new ComparableVersion(a.version) && hasClasses(m.file)) {
            log.info("android-aar: ${ga}: the main code needs ${a.version}, Maven has ${m.version} in scope ${mavenScope}: scope raised to compile")
            m.scope = 'compile'
            return
        }
        log.info("android-aar: ${ga}: the main code needs ${a.version}, Maven has ${m?.version} in scope ${mavenScope}: " +
                 "${a.version} added to the compile class path")
    }
    def v = a.version
    def first = packagingOf(a.groupId, a.artifactId, v) == 'aar' ? 'aar' : 'jar'
    def second = first == 'aar' ? 'jar' : 'aar'
    File f = resolveFile(a.groupId, a.artifactId, v, first)
    String ext = first
    if (f == null) { f = resolveFile(a.groupId, a.artifactId, v, second); ext = second }
    if (f == null) { log.info("android-aar: ${ga}:${v} has no jar or aar (metadata only), skipped"); return }
    if (ext == 'aar') unpackAar(a.groupId, a.artifactId, v, d.scope, f)
    else addToClasspath(a.groupId, a.artifactId, v, d.scope, null, f)
}

// AAR folders left by an earlier run with other versions are removed, so target/android/aars
// holds exactly the AARs of this graph
def used = unpackedAars.collect { it.name } as Set
aarDir.listFiles().findAll { it.isDirectory() && !(it.name in used) }.each { it.deleteDir() }

// an artifact added here for the main code replaces Maven's test-only copy of the same g:a
// (surefire refuses two artifacts under one key)
def extraKeys = extraArtifacts.collect { "${it.groupId}:${it.artifactId}:${it.classifier ?: ''}".toString() } as Set
def allArtifacts = new LinkedHashSet(project.artifacts.findAll { !("${it.groupId}:${it.artifactId}:${it.classifier ?: ''}".toString() in extraKeys) })
allArtifacts.addAll(extraArtifacts)
project.resolvedArtifacts = allArtifacts
new File(work, 'classpath.txt').text = extraArtifacts.collect { "${it.scope}\t${it.file}" }.join('\n') + '\n'

// aapt: app resources + every AAR's resources -> resources.ap_ + R.java for each package
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def appRes = new File(project.basedir, 'src/main/res')
def appPackage = new XmlSlurper().parse(manifest).@package.text()
def genDir = new File(project.build.directory, 'generated-sources/aapt')
genDir.deleteDir(); genDir.mkdirs()
def apk = new File(work, 'resources.ap_')
def cmd = [aaptExe, 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', manifest.path, '-I', frameworkRes, '-F', apk.path, '-J', genDir.path]
if (appRes.isDirectory()) cmd += ['-S', appRes.path]
def extraPackages = [] as LinkedHashSet
def mainPackages = [] as Set
unpackedAars.each { dir ->
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) cmd += ['-S', res.path]
    def m = new File(dir, 'AndroidManifest.xml')
    if (m.exists()) {
        def pkg = new XmlSlurper().parse(m).@package.text()
        if (pkg && pkg != appPackage && new File(dir, 'R.txt').length() > 0) {
            extraPackages << pkg
            if (dir.name in mainAarDirs) mainPackages << pkg
        }
    }
}
if (extraPackages) cmd += ['--extra-packages', extraPackages.join(':')]
new File(work, 'aapt-command.txt').text = cmd.join('\n') + '\n'
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def out = proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed (command in ${work}/aapt-command.txt):\n" + out)
project.addCompileSourceRoot(genDir.path)
// R classes of packages that only test AARs have (androidx.test.core, ...) go to the tests
def testGenDir = new File(project.build.directory, 'generated-test-sources/aapt')
testGenDir.deleteDir()
(extraPackages - mainPackages).each { pkg ->
    def rel = pkg.replace('.', '/') + '/R.java'
    def from = new File(genDir, rel), to = new File(testGenDir, rel)
    if (from.isFile()) { to.parentFile.mkdirs(); from.renameTo(to) }
}
if (testGenDir.isDirectory()) project.addTestCompileSourceRoot(testGenDir.path)

// Robolectric reads this from the test class path (what AGP writes for includeAndroidResources)
def props = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
props.parentFile.mkdirs()
def p = new Properties()
p['android_merged_manifest'] = manifest.absolutePath
p['android_resource_apk'] = apk.absolutePath
p['android_custom_package'] = appPackage
props.withOutputStream { p.store(it, 'written by android-aar.groovy') }

log.info("android-aar: ${extraArtifacts.size()} jars put on the class path from ${unpackedAars.size()} AARs; " +
         "aapt linked ${extraPackages.size()} library packages (${(extraPackages - mainPackages).size()} for the tests only); " +
         "${System.currentTimeMillis() - t0} ms")

// Sources that do not compile yet stay out of the build through the pom's property
// build.excluir (globs relative to src/main/java/ar/com/beltafen/go). The rest is copied to
// target/src-incluido, which replaces src/main/java as the compiled source root.
// `mvn ... -Dbuild.excluir=` compiles every file.
def excluir = splitList(session.userProperties['build.excluir'] != null ? session.userProperties['build.excluir'] : project.properties['build.excluir'])
def fuentes = new File(project.basedir, 'src/main/java')
def incluido = new File(project.build.directory, 'src-incluido')
incluido.deleteDir()
def base = new File(fuentes, 'ar/com/beltafen/go').toPath()
def matchers = excluir.collect { java.nio.file.FileSystems.default.getPathMatcher("glob:" + it) }
int fuera = 0
fuentes.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = f.toPath().startsWith(base) ? base.relativize(f.toPath()) : null
    if (rel != null && matchers.any { it.matches(rel) }) { fuera++; return }
    def to = new File(incluido, fuentes.toPath().relativize(f.toPath()).toString())
    to.parentFile.mkdirs()
    java.nio.file.Files.copy(f.toPath(), to.toPath())
}
project.compileSourceRoots.remove(fuentes.path)
// stubs/: the stand-ins for outside hosts and for what Robolectric lacks, compiled with the tests
project.addTestCompileSourceRoot(new File(project.basedir, 'stubs').path)
project.addCompileSourceRoot(incluido.path)
log.info("android-aar: ${fuera} source files left out by build.excluir")
