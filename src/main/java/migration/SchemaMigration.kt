/*
 * Carries a migration's start and end schema versions, open for subclassing.
 */
package migration

open class SchemaMigration(@JvmField val startVersion: Int, @JvmField val endVersion: Int)
