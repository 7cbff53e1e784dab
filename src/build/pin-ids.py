#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource that the code's constant classes name
by number (ViewIds, StringResources, payments/*Ids, ...) and that the build defines (src/main/res or
the AARs' res), so aapt gives it that number. Run after adding resources: python3 src/build/pin-ids.py
(needs target/aar from a first `mvn generate-sources`)."""
import os, re, shutil, subprocess, tempfile

TYPES = {0x02: 'array', 0x04: 'bool', 0x05: 'color', 0x07: 'drawable', 0x08: 'id', 0x09: 'integer',
         0x0a: 'layout', 0x0b: 'raw', 0x0c: 'string', 0x0d: 'style', 0x0f: 'xml'}
root = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
os.chdir(root)
pinned = {}
for d, _, files in os.walk('src/main/java'):
    for f in files:
        if f.endswith('.java'):
            src = open(os.path.join(d, f), encoding='utf-8').read()
            for m in re.finditer(r'\b(\w+)\s*=\s*(0x7f[0-9a-fA-F]{6}|21\d{8})\s*[;,]', src):
                v = int(m.group(2), 0)
                pinned[(TYPES[(v >> 16) & 0xff], m.group(1))] = v
pom = open('pom.xml').read()
res = [a.replace('${basedir}', root).replace('${aar.dir}', 'target/aar')
       for a in re.findall(r'<argument>-S</argument><argument>([^<]+)</argument>', pom)]
tmp = tempfile.mkdtemp()
shutil.copytree(res[0], tmp + '/res', ignore=lambda d, n: ['public.xml'] if d.endswith('values') else [])
args = ['aapt', 'package', '-f', '-m', '-J', tmp, '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
        '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', tmp + '/res']
for r in res[1:]:
    args += ['-S', r]
subprocess.run(args + ['--output-text-symbols', tmp], check=True)
defined = set()
for line in open(tmp + '/R.txt'):
    t, n = line.split()[1:3]
    if t != 'id':  # aapt sees a layout's @+id only after public.xml: a pinned id is declared in values
        defined.add((t, n))
for f in os.listdir(res[0] + '/values'):
    defined |= {('id', n) for n in re.findall(r'<item\s+type="id"\s+name="(\w+)"', open(res[0] + '/values/' + f).read())}
shutil.rmtree(tmp)
with open('src/main/res/values/public.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by src/build/pin-ids.py -->\n<resources>\n')
    for (t, n), v in sorted(pinned.items(), key=lambda kv: kv[1]):
        if (t, n) in defined:
            out.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (t, n, v))
    out.write('</resources>\n')
