package org.bralaren.android.phr.data

import java.util.UUID

/**
 * The constructor is private, so instances come only from the companion factories. T exists only
 * at compile time.
 */
class Identifier<T: Any> private constructor(
    private val uuid: UUID
) {
    class InvalidIdentifier(throwable: Throwable): Exception(throwable)

    override fun equals(other: Any?): Boolean {
        /**
         * Only the UUID is compared. An Identifier<A> and an Identifier<B> with the same UUID are
         * equal.
         */
        return this === other || (other is Identifier<*> && this.uuid == other.uuid)
    }

    override fun hashCode(): Int {
        return uuid.hashCode()
    }

    override fun toString(): String {
        // This gives the canonical UUID string, which parse accepts back. The converters store
        // this form.
        return uuid.toString()
    }

    companion object {
        /**
         * Attempts to parse an [Identifier] from a string identifier
         */
        fun <T: Any> parse(identifierString: String): Identifier<T> {
            return try {
                val uuid = UUID.fromString(identifierString)
                Identifier(uuid)
            } catch (e: Throwable) {
                // Any failure, including malformed input, surfaces as InvalidIdentifier.
                throw InvalidIdentifier(e)
            }
        }

        /**
         * Attempts to parse an [Identifier] from a string identifier, traps the result in a null
         */
        fun <T: Any> parseOrNull(identifierString: String): Identifier<T>? {
            return try {
                parse(identifierString)
            } catch (e: InvalidIdentifier) {
                null
            }
        }

        /**
         * Generates an [Identifier] from a [UUID]
         */
        fun <T: Any> fromUuid(uuid: UUID): Identifier<T> {
            return Identifier(uuid)
        }

        /**
         * Generates a random (version 4) [Identifier]
         */
        fun <T: Any> createRandom(): Identifier<T> {
            return Identifier(UUID.randomUUID())
        }
    }
}
