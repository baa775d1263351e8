/*
 * Lists the rings the circumference loader draws; each constant supplies the positions in the
 * model coordinate list that make up its ring, in path order, plus a textViewId resource id. Each
 * read of indexes builds a new array, because the arrays sit in getter bodies. The loader iterates
 * values() in declaration order, so reordering the constants changes vertex offsets in the mesh.
 */
package com.amazon.axle.vbc.bodymodel.slider

import com.amazon.axle.vbc.R

enum class CircumferenceType {
    CHEST {
        override val indexes: IntArray
            get() = intArrayOf(
                3014, 751, 750, 1236, 1253, 2906, 761, 764, 736, 642, 645, 1423, 1196, 1197, 613,
                1424, 1421, 668, 669, 598, 599, 686, 691, 2871, 3077, 6331, 4179, 4174, 4089, 4086,
                4159, 4156, 4894, 4898, 4099, 4682, 4683, 4895, 4131, 4130, 4225, 4250, 4249, 6366,
                4736, 4719, 4240, 4239
            )

        override val textViewId: Int
            get() = R.id.chest_info
    },
    WAIST {
        override val indexes: IntArray
            get() = intArrayOf(
                3500, 4812, 4402, 4403, 4405, 4406, 4151, 4150, 4143, 4142, 4121, 4120, 4208, 4285,
                4284, 4375, 4376, 6545, 6474, 6473, 3502, 3019, 3018, 3124, 889, 890, 796, 799, 720,
                632, 631, 654, 657, 662, 665, 918, 919, 916, 917, 1336
            )

        override val textViewId: Int
            get() = R.id.waist_info
    },
    HIP {
        override val indexes: IntArray
            get() = intArrayOf(
                3510, 4349, 4348, 4691, 4398, 4400, 4985, 4984, 4418, 4310, 4297, 4296, 6508, 6515,
                6538, 6531, 6530, 4730, 4729, 3120, 1247, 1246, 3109, 3108, 3115, 3091, 3085, 810,
                809, 823, 932, 1513, 1512, 914, 912, 1206, 862, 865
            )

        override val textViewId: Int
            get() = R.id.hip_info
    },
    THIGH {
        override val indexes: IntArray
            get() = intArrayOf(4431, 4446, 4447, 4459, 4457, 4458, 4935, 4932, 4933, 4453, 4454,
                4928, 4435, 4436, 4628, 4840, 4434)

        override val textViewId: Int
            get() = R.id.thigh_info
    },
    CALF {
        override val indexes: IntArray
            get() = intArrayOf(4589, 4587, 4586, 4581, 4582, 4941, 4939, 4937, 4579, 4578, 4999,
                4574, 4575, 4641, 4844)

        override val textViewId: Int
            get() = R.id.calf_info
    };

    /**
     * Consecutive entries become neighbouring points of the drawn loop, and the last entry joins
     * back to the first; an empty array would make the loader throw.
     */
    abstract val indexes: IntArray
    abstract val textViewId: Int
}
