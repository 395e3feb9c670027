#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the R.java files of the first commit.

The module R.java files under src/main/java hold fixed resource numbers. aapt gives the generated
R the same numbers when res/values/public.xml declares them; it accepts a <public> line only for a
resource that res/ defines, so this lists the pinned resources that res/ defines, and declares
every pinned id in ids.xml. Run it after adding resources: python3 tools/pin_resource_ids.py
"""
import glob, os, re

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
RES = os.path.join(ROOT, 'src/main/res')
GENERATED = ('public.xml', 'ids.xml')

pinned = {}
for path in glob.glob(os.path.join(ROOT, 'src/main/java/**/R.java'), recursive=True):
    kind = None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and kind and kind != 'styleable':
            pinned[(kind, m.group(1))] = '0x%08x' % int(m.group(2), 0)

defined = set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool', 'integer': 'integer',
              'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'style': 'style',
              'attr': 'attr', 'plurals': 'plurals', 'drawable': 'drawable'}
for folder in glob.glob(os.path.join(RES, '*')):
    kind = os.path.basename(folder).split('-')[0]
    for path in glob.glob(os.path.join(folder, '*')):
        if kind == 'values':
            if os.path.basename(path) in GENERATED:
                continue
            text = open(path, encoding='utf-8').read()
            for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([\w.]+)"', text):
                if tag == 'item':
                    t = re.search(r'<item\s[^>]*?name="%s"[^>]*?type="(\w+)"|<item\s[^>]*?type="(\w+)"[^>]*?name="%s"' % (name, name), text)
                    if t:
                        defined.add((t.group(1) or t.group(2), name))
                elif tag in VALUE_TAGS:
                    defined.add((VALUE_TAGS[tag], name.replace('.', '_')))
        else:
            defined.add((kind, os.path.basename(path).split('.')[0]))
            if path.endswith('.xml'):
                for name in re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()):
                    defined.add(('id', name))

ids = sorted(name for (kind, name) in pinned if kind == 'id')
with open(os.path.join(RES, 'values/ids.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_resource_ids.py -->\n<resources>\n')
    for name in ids:
        out.write('    <item type="id" name="%s"/>\n' % name)
    out.write('</resources>\n')
    defined.update(('id', name) for name in ids)

with open(os.path.join(RES, 'values/public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_resource_ids.py -->\n<resources>\n')
    for (kind, name), number in sorted(pinned.items(), key=lambda item: item[1]):
        if (kind, name) in defined:
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, number))
    out.write('</resources>\n')
