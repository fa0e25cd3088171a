/*
 * Tests DependencyGraph. visit must order nodes after everything they point to and reject cycles.
 * registerModules must flatten modules together with the modules they include into one
 * DefinitionIndex and one ExportRegistry. Key clashes are refused, or replaced with a warning log
 * when override is allowed.
 */
package app.di

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DependencyGraphTest {

    /**
     * Writes adjacency lists straight into the graph's mappings, which must still be a
     * p.ArrayMapWithDefault before modules are registered.
     */
    private fun edges(graph: DependencyGraph, vararg pairs: Pair<String, List<String>>) {
        @Suppress("UNCHECKED_CAST")
        val map = graph.mappings as p.ArrayMapWithDefault<Any?, Any?>
        for ((node, to) in pairs) map.put(node, ArrayList<Any?>(to))
    }

    @Test
    fun visitPlacesNodesAfterTheirEdgesOnce() {
        val graph = DependencyGraph(0)
        edges(graph, "A" to listOf("B", "C"), "B" to listOf("C"))
        val order = ArrayList<Any?>()
        graph.visit("A", order, HashSet())
        // Depth-first from A: B is visited first, then C under B, so C and then B are added. C is
        // not added again when A reaches it, and A comes last.
        assertEquals(listOf("C", "B", "A"), order)
    }

    @Test
    fun visitThrowsOnCycle() {
        val graph = DependencyGraph(1)
        edges(graph, "A" to listOf("B"), "B" to listOf("A"))
        try {
            graph.visit("A", ArrayList(), HashSet())
            fail()
        } catch (e: RuntimeException) {
            // Visiting A again through B's edge is what raises this error.
            assertEquals("This graph contains cyclic dependencies", e.message)
        }
    }

    /**
     * Builds a module whose single key maps to the factory, with one export.
     */
    private fun module(key: String, factory: af.DefinitionFactory, export: String) = cf.Module().apply {
        mappings[key] = factory
        exports.add(export)
    }

    @Test
    fun registerModulesFlattensIndexesAndExports() {
        val inner = af.DefinitionFactory("inner")
        val outer = af.DefinitionFactory("outer")
        val included = module("k", inner, "x")
        val top = module("k", outer, "y").apply {
            includedModules.add(included)
            eagerFactories.add(outer)
        }

        // Without override the included module's key clashes with its includer's.
        try {
            // The included module's "k" clashes with top's "k", so registration without override
            // throws.
            DependencyGraph(2).registerModules(listOf(top), false)
            fail()
        } catch (e: ze.DefinitionOverrideException) {
            assertEquals("Already existing definition for inner at k", e.message)
        }

        // With override the included module, flattened after its includer, replaces it with a
        // warning; the default logger writes no debug lines.
        ShadowLog.clear()
        val graph = DependencyGraph(2)
        graph.registerModules(listOf(top), true)
        // After registration, mappings and exports are replaced by the index and registry types
        // that these casts require.
        val index = graph.mappings as ff.DefinitionIndex
        assertSame(inner, index.factories["k"])
        // Eager factories are keyed by the factory's hashCode.
        assertSame(outer, index.eagerFactories[outer.hashCode()])
        // Exports from top and from its included module are merged into one set.
        assertEquals(setOf("x", "y"), (graph.exports as ff.ExportRegistry).exports)
        val logs = ShadowLog.getLogsForTag("DependencyGraph")
        assertEquals(1, logs.size)
        assertEquals(Log.WARN, logs[0].type)
        // Exactly one log line is written: the warning for the overridden key.
        assertTrue(logs[0].msg.startsWith("(+) override index 'k'"))
    }
}
