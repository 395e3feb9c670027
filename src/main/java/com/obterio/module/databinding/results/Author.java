package com.obterio.module.databinding.results;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/**
 * &lt;Author lang="fr_FR"&gt;text&lt;/Author&gt; of a tour's metadata; nothing reads its lang or text, and
 * strict=false lets Simple XML skip them.
 */
@Root(strict=false)
public class Author implements Serializable {
}
