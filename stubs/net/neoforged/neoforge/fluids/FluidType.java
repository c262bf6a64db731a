// Stand-in for NeoForge: the physical properties shared by a fluid's source and flowing forms.
package net.neoforged.neoforge.fluids;

import java.util.function.Consumer;

import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

public class FluidType {
    private final String descriptionId;

    /**
     * Only the description id is kept; NeoForge's FluidType also keeps and exposes light level,
     * density, temperature and viscosity.
     */
    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    /** Hands the client-side extensions (textures) to the client; the common side never calls it. */
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
    }

    /** The stand-in has no fluid physics: the physical values are kept here and read by nothing. */
    public static final class Properties {
        private String descriptionId;
        private int lightLevel = 0, density = 1000, temperature = 300, viscosity = 1000;
        private boolean canSwim = true, canDrown = true, canPushEntity = true, canExtinguish = false;

        private Properties() {}

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public Properties lightLevel(int lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }

        public Properties viscosity(int viscosity) {
            this.viscosity = viscosity;
            return this;
        }

        public Properties canSwim(boolean canSwim) {
            this.canSwim = canSwim;
            return this;
        }

        public Properties canDrown(boolean canDrown) {
            this.canDrown = canDrown;
            return this;
        }

        public Properties canPushEntity(boolean canPushEntity) {
            this.canPushEntity = canPushEntity;
            return this;
        }

        public Properties canExtinguish(boolean canExtinguish) {
            this.canExtinguish = canExtinguish;
            return this;
        }
    }
}
