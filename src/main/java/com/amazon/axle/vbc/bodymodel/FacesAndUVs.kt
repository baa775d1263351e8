package com.amazon.axle.vbc.bodymodel

data class FacesAndUVs(val faces: List<Face>, val uvs: List<TextureCoordinates>, val indexData: List<Int>, val uniqueVertices: Int) {
    /**
     * Visits the vertices in face order and calls runnable the first time a new index appears. New
     * indexes must appear in rising order. For indexData [0,1,2,2,1,3], runnable runs at positions
     * 0, 1, 2 and 5.
     */
    fun forEachUniqueVertex(runnable: (TexturedVertex) -> Any?)  {
        val vertices = mutableListOf<TexturedVertex>()
        faces.forEach { f: Face ->
            vertices.addAll(f.vertices)
        }
        // A vertex is new when its index reaches past the number of vertices visited so far
        var visitedVertices = 0
        vertices.forEachIndexed({index, vertex ->
            if ((indexData[index] + 1) > visitedVertices) {
                runnable(vertex)
                visitedVertices++
            }
        })
    }
}
