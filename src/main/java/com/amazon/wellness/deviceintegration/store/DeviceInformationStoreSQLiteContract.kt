/*
 * Collects the table names, column names, schema statements and read queries for the SQLite device
 * information database, so the open helper and repository code share one spelling of every
 * identifier. Device identifiers keyed by namespace and identifier form the parent table, and the
 * property and capability tables point back to it through a composite foreign key. All SQL strings
 * are compile-time constants built by interpolating the column constants, and the two builder
 * functions pair a parameterized SELECT with its arguments in placeholder order.
 */
package com.amazon.wellness.deviceintegration.store

import com.amazon.wellness.deviceintegration.deviceinfo.DeviceIdentifier
import com.amazon.wellness.deviceintegration.util.SqlQueryWithSelection

internal object DeviceInformationStoreSQLiteContract {
    /**
     * The device identifier table stores [DeviceIdentifier]s.
     */
    object DeviceIdentifierTable {
        const val TABLE_NAME = "device_identifier"

        /**
         * Contains constants for column names
         */
        object Columns {
            /**
             * Namespace and identifier together form a device's key, and both are repeated in the
             * property and capability tables as the foreign key.
             */
            const val NAMESPACE = "namespace"
            const val IDENTIFIER = "identifier"
        }
    }

    /**
     * Stores the Device Information provided by the front end.
     */
    object DevicePropertyTable {
        const val TABLE_NAME = "device_property"

        object Columns {
            const val NAMESPACE = "namespace"
            const val IDENTIFIER = "identifier"
            const val PROPERTY_NAME = "property_name"
            const val PROPERTY_VALUE = "property_value"
        }
    }

    /**
     * Stores the information of the SDK Capabilities supported by the device
     */

    object DeviceCapabilityTable {
        const val TABLE_NAME = "device_capability"

        object Columns {
            const val NAMESPACE = "namespace"
            const val IDENTIFIER = "identifier"
            const val CAPABILITY = "capability"
        }
    }

    /**
     * Contains the database name and version.
     */
    const val DB_NAME = "DeviceInformationStore.db"
    /**
     * Must stay in step with the helper's onUpgrade, which only creates the capability table when
     * crossing into version 2, so raising this value needs matching upgrade handling there.
     */
    const val DB_VERSION = 2

    /**
     * Create statements for the SQLite implementation of the Store repository.
     */
    object Queries {
        /**
         * ON CONFLICT REPLACE makes a second insert for the same namespace, identifier and
         * property name overwrite the stored value, so a device holds at most one value per
         * property; property_value may be NULL. ON DELETE CASCADE drops a device's properties with
         * its identifier row, which only applies because the helper turns foreign keys on when
         * opening.
         */
        const val CREATE_DEVICE_PROPERTY_TABLE = """
            CREATE TABLE IF NOT EXISTS ${DevicePropertyTable.TABLE_NAME} (
                ${DevicePropertyTable.Columns.NAMESPACE} TEXT NOT NULL,
                ${DevicePropertyTable.Columns.IDENTIFIER} TEXT NOT NULL,
                ${DevicePropertyTable.Columns.PROPERTY_NAME} TEXT NOT NULL,
                ${DevicePropertyTable.Columns.PROPERTY_VALUE} TEXT,
                PRIMARY KEY (
                    ${DevicePropertyTable.Columns.NAMESPACE},
                    ${DevicePropertyTable.Columns.IDENTIFIER},
                    ${DevicePropertyTable.Columns.PROPERTY_NAME}
                ) ON CONFLICT REPLACE,
                FOREIGN KEY (
                    ${DevicePropertyTable.Columns.NAMESPACE},
                    ${DevicePropertyTable.Columns.IDENTIFIER}
                ) REFERENCES ${DeviceIdentifierTable.TABLE_NAME} (
                    ${DeviceIdentifierTable.Columns.NAMESPACE},
                    ${DeviceIdentifierTable.Columns.IDENTIFIER}
                ) ON DELETE CASCADE
            )
        """

        /**
         * ON CONFLICT IGNORE turns a repeated insert of an already stored device into a no-op that
         * leaves the existing row untouched.
         */
        const val CREATE_DEVICE_TABLE = """
            CREATE TABLE IF NOT EXISTS ${DeviceIdentifierTable.TABLE_NAME} (
                ${DeviceIdentifierTable.Columns.NAMESPACE} TEXT NOT NULL,
                ${DeviceIdentifierTable.Columns.IDENTIFIER} TEXT NOT NULL,
                PRIMARY KEY (
                    ${DeviceIdentifierTable.Columns.NAMESPACE},
                    ${DeviceIdentifierTable.Columns.IDENTIFIER}
                ) ON CONFLICT IGNORE
            )
        """

        /**
         * Same key and cascade rules as the property table with the capability in the key, so
         * re-inserting a capability a device already has still leaves one row.
         */
        const val CREATE_DEVICE_CAPABILITY_TABLE = """
            CREATE TABLE IF NOT EXISTS ${DeviceCapabilityTable.TABLE_NAME} (
                ${DeviceCapabilityTable.Columns.NAMESPACE} TEXT NOT NULL,
                ${DeviceCapabilityTable.Columns.IDENTIFIER} TEXT NOT NULL,
                ${DeviceCapabilityTable.Columns.CAPABILITY} TEXT NOT NULL,
                PRIMARY KEY (
                    ${DeviceCapabilityTable.Columns.NAMESPACE},
                    ${DeviceCapabilityTable.Columns.IDENTIFIER},
                    ${DeviceCapabilityTable.Columns.CAPABILITY}
                ) ON CONFLICT REPLACE,
                FOREIGN KEY (
                    ${DeviceCapabilityTable.Columns.NAMESPACE},
                    ${DeviceCapabilityTable.Columns.IDENTIFIER}
                ) REFERENCES ${DeviceIdentifierTable.TABLE_NAME} (
                    ${DeviceIdentifierTable.Columns.NAMESPACE},
                    ${DeviceIdentifierTable.Columns.IDENTIFIER}
                ) ON DELETE CASCADE
            )
        """

        /**
         * Returns every stored device, with no filter or ordering.
         */
        const val GET_DEVICES = """
            SELECT
                ${DeviceIdentifierTable.Columns.NAMESPACE},
                ${DeviceIdentifierTable.Columns.IDENTIFIER}
            FROM ${DeviceIdentifierTable.TABLE_NAME}
        """

        const val GET_DEVICE_CAPABILITIES = """
            SELECT
                ${DeviceCapabilityTable.TABLE_NAME}.${DeviceCapabilityTable.Columns.NAMESPACE},
                ${DeviceCapabilityTable.TABLE_NAME}.${DeviceCapabilityTable.Columns.IDENTIFIER},
                ${DeviceCapabilityTable.Columns.CAPABILITY}
            FROM ${DeviceCapabilityTable.TABLE_NAME}
            WHERE ${DeviceCapabilityTable.TABLE_NAME}.${DeviceCapabilityTable.Columns.NAMESPACE} = ?
              AND ${DeviceCapabilityTable.TABLE_NAME}.${DeviceCapabilityTable.Columns.IDENTIFIER} = ?
        """

        /**
         * Despite the LEFT OUTER JOIN, the WHERE test on property_name drops rows without a
         * matching property, so the query yields zero rows both for an unknown device and for a
         * device lacking that property. Placeholders bind namespace, identifier, then property
         * name.
         */
        private const val GET_PROPERTY_FOR_DEVICE = """
            SELECT 
                ${DevicePropertyTable.TABLE_NAME}.${DevicePropertyTable.Columns.NAMESPACE},
                ${DevicePropertyTable.TABLE_NAME}.${DevicePropertyTable.Columns.IDENTIFIER},
                ${DevicePropertyTable.Columns.PROPERTY_NAME},
                ${DevicePropertyTable.Columns.PROPERTY_VALUE}
            FROM ${DeviceIdentifierTable.TABLE_NAME}
              LEFT OUTER JOIN ${DevicePropertyTable.TABLE_NAME}
              ON (${DeviceIdentifierTable.TABLE_NAME}.${DeviceIdentifierTable.Columns.NAMESPACE} =
                  ${DevicePropertyTable.TABLE_NAME}.${DevicePropertyTable.Columns.NAMESPACE}
              AND ${DeviceIdentifierTable.TABLE_NAME}.${DeviceIdentifierTable.Columns.IDENTIFIER} =
                  ${DevicePropertyTable.TABLE_NAME}.${DevicePropertyTable.Columns.IDENTIFIER})
            WHERE ${DeviceIdentifierTable.TABLE_NAME}.${DeviceIdentifierTable.Columns.NAMESPACE} = ?
              AND ${DeviceIdentifierTable.TABLE_NAME}.${DeviceIdentifierTable.Columns.IDENTIFIER} = ?
              AND ${DevicePropertyTable.TABLE_NAME}.${DevicePropertyTable.Columns.PROPERTY_NAME} = ?
        """

        /**
         * The !! operators throw NullPointerException if the identifier's namespace or identifier
         * is null; otherwise the three values fill the placeholders in namespace, identifier,
         * property name order.
         */
        fun getPropertyForDevice(deviceId: DeviceIdentifier, propertyName: String): SqlQueryWithSelection {
            return SqlQueryWithSelection(GET_PROPERTY_FOR_DEVICE ,
                arrayOf(deviceId.namespace!!, deviceId.identifier!!, propertyName))
        }

        /**
         * Binds namespace then identifier to the two placeholders, with the same non-null
         * requirement as getPropertyForDevice.
         */
        fun getDeviceCapabilities(deviceId: DeviceIdentifier): SqlQueryWithSelection {
            return SqlQueryWithSelection(GET_DEVICE_CAPABILITIES ,
                arrayOf(deviceId.namespace!!, deviceId.identifier!!))
        }
    }
}
