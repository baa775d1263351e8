/*
 * Holds a renderable entity together with the index and vertex buffers it draws from; destroy
 * releases the entity's components, then both buffers, and last the entity id itself.
 */
package com.amazon.axle.vbc.bodymodel.filament

import com.google.android.filament.Engine
import com.google.android.filament.Entity
import com.google.android.filament.EntityManager
import com.google.android.filament.IndexBuffer
import com.google.android.filament.VertexBuffer

data class Mesh(@Entity val renderable: Int, private val indexBuffer: IndexBuffer?, private val vertexBuffer: VertexBuffer?) {
    fun destroy(engine: Engine) {
        engine.destroyEntity(renderable)
        engine.destroyIndexBuffer(indexBuffer)
        engine.destroyVertexBuffer(vertexBuffer)
        EntityManager.get().destroy(renderable)
    }
}
