// Stand-in for the IDE host's JpsMavenRepositoryLibraryDescriptor: Maven coordinates of a library.
package org.jetbrains.jps.model.library

class JpsMavenRepositoryLibraryDescriptor(val groupId: String, val artifactId: String, val version: String,
                                          val excludedDependencies: List<String> = emptyList())
