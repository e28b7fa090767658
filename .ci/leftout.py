#!/usr/bin/env python3
"""Regenerates pom.xml's EXCLUDED list: compiles src/main/java (with stubs/java and the generated R),
Kotlin files with kotlinc first, dropping the files with errors until the rest compiles.
Run from the project's root after one Maven build (`mvn -o -q generate-sources` at least):
    python3 .ci/leftout.py OUTDIR [--write]
OUTDIR gets excluded.txt and errors.txt (each dropped file's errors, in the round it was dropped);
--write puts the list into pom.xml."""
import subprocess, sys, re, os, glob, tempfile
root = os.path.abspath(os.path.join(os.path.dirname(__file__), '..'))
out = os.path.abspath(sys.argv[1])
os.makedirs(out, exist_ok=True)
jdk = glob.glob('/usr/lib/jvm/temurin-25-jdk-*')[0]
m2 = os.path.expanduser('~/.m2/repository')
subprocess.run(['mvn', '-o', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + out + '/deps.txt'], cwd=root,
               env=dict(os.environ, JAVA_HOME=jdk), check=True, capture_output=True)
jars = []
for f in open(out + '/deps.txt').read().strip().split(':'):
    if f.endswith('.aar'):
        jar = out + '/aar/' + os.path.basename(f)[:-4] + '.jar'
        os.makedirs(out + '/aar', exist_ok=True)
        with open(jar, 'wb') as j:
            j.write(subprocess.run(['unzip', '-p', f, 'classes.jar'], capture_output=True, check=True).stdout)
        f = jar
    jars.append(f)
cp = ':'.join(jars)
kcp = ':'.join(sorted(glob.glob(m2 + '/org/jetbrains/kotlin/kotlin-compiler-embeddable/2.2.20/*.jar')
                      + glob.glob(m2 + '/org/jetbrains/kotlin/kotlin-stdlib/2.2.20/kotlin-stdlib-2.2.20.jar')
                      + glob.glob(m2 + '/org/jetbrains/kotlin/kotlin-script-runtime/2.2.20/*.jar')
                      + glob.glob(m2 + '/org/jetbrains/kotlin/kotlin-daemon-embeddable/2.2.20/*.jar')
                      + glob.glob(m2 + '/org/jetbrains/kotlin/kotlin-reflect/*/kotlin-reflect-*.jar')[:1]
                      + glob.glob(m2 + '/org/jetbrains/intellij/deps/trove4j/*/*.jar')
                      + glob.glob(m2 + '/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/*/*.jar')[:1]
                      + glob.glob(m2 + '/org/jetbrains/annotations/13.0/*.jar')))
src = root + '/src/main/java'
java_srcs = sorted(glob.glob(src + '/**/*.java', recursive=True))
kt_srcs = sorted(glob.glob(src + '/**/*.kt', recursive=True))
extra = sorted(glob.glob(root + '/stubs/java/**/*.java', recursive=True)) + sorted(glob.glob(root + '/target/generated-sources/r/**/*.java', recursive=True))
kout = out + '/kout'; jout = out + '/jout'
errs = {}
def mirror(java_files):
    """A folder with symlinks to just these Java files, for kotlinc's Java source roots."""
    d = out + '/javaroots'
    subprocess.run(['rm', '-rf', d])
    for s in java_files:
        t = os.path.join(d, os.path.relpath(s, src))
        os.makedirs(os.path.dirname(t), exist_ok=True)
        os.symlink(s, t)
    os.makedirs(d, exist_ok=True)
    return d

def kotlin(kt_ok, java_files):
    """Compiles the .kt files that compile, with just these Java sources visible; returns those."""
    roots = mirror(java_files) + ',' + root + '/stubs/java,' + root + '/target/generated-sources/r'
    while kt_ok:
        subprocess.run(['rm', '-rf', kout])
        r = subprocess.run([jdk + '/bin/java', '-cp', kcp, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-no-stdlib', '-no-reflect',
                            '-jvm-target', '21', '-cp', cp, '-d', kout, '-Xjava-source-roots=' + roots] + kt_ok,
                           capture_output=True, text=True, cwd=root)
        bad = set()
        for line in r.stderr.splitlines():
            m = re.match(r'^(?:(?:error|e): )?(?:file://)?(\S+\.kt):(\d+):\d+:? (?:error: )?(.*)', line)
            if m and ('error' in line[:len(m.group(1)) + 30]):
                k = os.path.join(root, m.group(1)); bad.add(k); errs.setdefault(k, []).append(m.group(2) + ': ' + m.group(3))
        if not bad:
            if r.returncode != 0:
                print(r.stderr[-2000:], file=sys.stderr)
            break
        kt_ok = [k for k in kt_ok if k not in bad]
    return kt_ok

excluded = set()
kt_ok = list(kt_srcs)
while True:
    kt_ok = kotlin(kt_ok, [s for s in java_srcs if s not in excluded])
    excluded = (set(kt_srcs) - set(kt_ok)) | (excluded & set(java_srcs))
    it = 0
    while True:
        it += 1
        files = [s for s in java_srcs if s not in excluded] + extra
        argf = out + '/argfile'
        open(argf, 'w').write('\n'.join(files))
        subprocess.run(['rm', '-rf', jout])
        r = subprocess.run([jdk + '/bin/javac', '--release', '21', '-proc:none', '-nowarn', '-Xmaxerrs', '100000',
                            '-XDshould-stop.ifError=FLOW', '-encoding', 'UTF-8', '-d', jout, '-cp', cp + ':' + kout, '@' + argf],
                           capture_output=True, text=True)
        bad = set()
        for line in r.stderr.splitlines():
            m = re.match(r'^(/\S+\.java):(\d+): error: (.*)', line)
            if m:
                bad.add(m.group(1)); errs.setdefault(m.group(1), []).append(m.group(2) + ': ' + m.group(3))
        bad_src = bad & set(java_srcs)
        bad_extra = bad - set(java_srcs)
        for b in sorted(bad_extra):
            print('ERROR outside src/main/java:', b, errs[b][:5])
        if not bad_src:
            if r.returncode != 0 and not bad_extra:
                print(r.stderr[-3000:])
            break
        excluded |= bad_src
    # kotlinc saw Java files that javac then dropped: check the Kotlin files again without them
    again = kotlin(list(kt_ok), [s for s in java_srcs if s not in excluded])
    if again == kt_ok:
        break
    kt_ok = again
rel = lambda s: os.path.relpath(s, src) if s.startswith(src) else s
with open(out + '/errors.txt', 'w') as f:
    for k in sorted(errs):
        f.write(rel(k) + '\n')
        for e in errs[k][:40]:
            f.write('   ' + e + '\n')
open(out + '/excluded.txt', 'w').write(''.join(rel(s) + '\n' for s in sorted(excluded)))
if '--write' in sys.argv:
    pom = open(root + '/pom.xml').read()
    lines = ''.join(f'                    <exclude name="{rel(s)}"/>\n' for s in sorted(excluded))
    pom = re.sub(r'(<!-- EXCLUDED-BEGIN[^\n]*\n)(.*?)(                    <!-- EXCLUDED-END -->)', lambda m: m.group(1) + lines + m.group(3), pom, flags=re.S)
    open(root + '/pom.xml', 'w').write(pom)
print(f'{len(java_srcs) + len(kt_srcs) - len(excluded)} of {len(java_srcs) + len(kt_srcs)} first-commit files compile; '
      f'{len(excluded)} left out -> {out}/excluded.txt, errors -> {out}/errors.txt')
