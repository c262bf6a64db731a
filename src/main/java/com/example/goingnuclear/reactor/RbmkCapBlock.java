/*
 * A cap block whose client animation depends on a HEAT block-state value from 0 to 3. At 0 it
 * shows nothing. From 1 it drifts white smoke, from 2 it adds slow steam, and at 3 it adds a fast
 * steam jet with sparks and a rattle sound. The static light helper maps the same value to a light
 * level. Every animation tick also runs ReactorEffects.structure for the shared effects of a
 * nearby reactor.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** RBMK top cap — glows and gives off smoke, steam and sparks as its heat level rises. */
public class RbmkCapBlock extends Block implements ReactorPart {
    /**
     * Heat level runs 0 to 3; the constructor sets it to 0 as the default state.
     */
    public static final IntegerProperty HEAT = IntegerProperty.create("heat", 0, 3);

    public RbmkCapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(HEAT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> bld) {
        bld.add(HEAT);
    }

    public static int light(BlockState st) {
        // Light is 0 below heat 2, then 4 at heat 2 and 7 at heat 3, rising by 3 per level.
        return st.getValue(HEAT) >= 2 ? 4 + 3 * (st.getValue(HEAT) - 2) : 0;
    }

    @Override
    public void animateTick(BlockState st, Level lvl, BlockPos pos, RandomSource r) {
        int heat = st.getValue(HEAT);
        // Effects start just above the top face at its centre, 1.02 blocks up, so they do not
        // spawn inside the block.
        double x = pos.getX() + 0.5, y = pos.getY() + 1.02, z = pos.getZ() + 0.5;
        // Smoke chance per tick is 1 in 8 at heat 1 and 1 in 3 at heat 2 or 3. Its upward speed is
        // 0.015 times heat, e.g. 0.045 at heat 3.
        if (heat >= 1 && r.nextInt(heat >= 2 ? 3 : 8) == 0) {
            lvl.addParticle(ParticleTypes.WHITE_SMOKE, x + (r.nextDouble() - 0.5) * 0.5, y,
                    z + (r.nextDouble() - 0.5) * 0.5, 0, 0.015 * heat, 0);
        }
        if (heat >= 2 && r.nextInt(14) == 0) {
            lvl.addParticle(ParticleTypes.CLOUD, x, y, z, (r.nextDouble() - 0.5) * 0.02, 0.06,
                    (r.nextDouble() - 0.5) * 0.02);
        }
        // There is no random gate on the jet, so at heat 3 one fast cloud is added on every
        // animation tick.
        if (heat == 3) {
            lvl.addParticle(ParticleTypes.CLOUD, x, y, z, (r.nextDouble() - 0.5) * 0.1,
                    0.25 + r.nextDouble() * 0.2, (r.nextDouble() - 0.5) * 0.1);
            if (r.nextInt(3) == 0) {
                lvl.addParticle(ParticleTypes.ELECTRIC_SPARK, x + (r.nextDouble() - 0.5) * 0.8, y,
                        z + (r.nextDouble() - 0.5) * 0.8, 0, 0.1, 0);
            }
            if (r.nextInt(6) == 0) {
                lvl.playLocalSound(pos, ModSounds.CAP_RATTLE.get(), SoundSource.BLOCKS,
                        0.6f + r.nextFloat() * 0.4f, 0.8f + r.nextFloat() * 0.4f, false);
            }
        }
        ReactorEffects.structure(lvl, pos, r);
    }
}
