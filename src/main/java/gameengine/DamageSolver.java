/*
 * Maps each pair of weapon kind and target kind to a Damager object, chosen once when a
 * DamageSolver is constructed. The Damager objects are kept in a two-dimensional array indexed by
 * enum ordinals: the row is the weapon kind and the column is the target's DestructibleType. The
 * constructor fills the table row by row, and set can replace any cell later. solve reads one cell
 * for a weapon and a Destructible, and returns null for any pair the table never filled.
 * avoidTarget is a separate check on two Destructibles that does not read the table.
 */
package gameengine;

public class DamageSolver {

    /**
     * Weapon kinds. Each constant's ordinal is a row index in the damage table, so adding or
     * reordering constants moves rows; the fills in the constructor name constants rather than
     * numbers, so they follow the change. The row count comes from DestructibleType, so this enum
     * must never have more constants than that one, or the last weapons would index past the
     * array. MINE here is a separate constant from DestructibleType.MINE.
     */
    public enum WeaponType {
        EXPLOSION,
        BEAM,
        GATLINGBEAM,
        GATLING,
        CANNON,
        FLAMER,
        MINE,
        GUN,
        MISSILE,
        ROCKET,
        LASERGUN,
        WATER,
        BUBBLE,
        EMP
    }

    /**
     * Target kinds. Each constant's ordinal is a column index in the damage table, and the count
     * of constants also sets the number of rows. SUPERFRELON, DROPSHIP and NEURON get no entry
     * from the constructor, so solve returns null for them with every weapon until set supplies
     * one.
     */
    public enum DestructibleType {
        UNDESTRUCTIBLE,
        BUILDING,
        ARMOR,
        PEDESTRIAN,
        TRUCK,
        MINE,
        PROP,
        PUNISHER,
        TANK,
        INTERDICTOR,
        TREE,
        VEHICLE,
        WALKER,
        LAUNCHER,
        BEACON,
        SHIELDWALL,
        RAFALE,
        TIGER,
        BARRICADE,
        MOTHERSHIP,
        HEAVYWALKER,
        RAIDER,
        SUPERFRELON,
        DROPSHIP,
        NEURON
    }
    
    /**
     * Integer result codes, 0 to 2. Nothing in this class returns or reads them.
     */
    public static final int DamageResult_SUCCESS = 0;
    public static final int DamageResult_FAILED = 1;
    public static final int DamageResult_AVOIDED = 2;

    /**
     * Cells are filled by the constructor or set and read only by solve. Any cell never assigned
     * stays null, because Java initialises new object arrays that way.
     */
    private Damager[][] damages;

    public DamageSolver() {
        // Both dimensions use the DestructibleType count: 25 × 25. With 14 weapon kinds, rows 0 to
        // 13 are reachable through set and solve. Every cell starts null until one of the
        // statements below fills it.
        damages = new Damager[DestructibleType.values().length][DestructibleType.values().length];

        // Cells for UNDESTRUCTIBLE are filled only here for BEAM and on the next line for BUBBLE.
        // Every other weapon returns null against it.
        damages[WeaponType.BEAM.ordinal()][DestructibleType.UNDESTRUCTIBLE.ordinal()] = new DamagerBurn(0);
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.UNDESTRUCTIBLE.ordinal()] = new DamagerExplode(0);
        // This is the only cell in the EXPLOSION row, so solve returns null for an explosion
        // against every target except a pedestrian. WATER and EMP have no cells at all.
        damages[WeaponType.EXPLOSION.ordinal()][DestructibleType.PEDESTRIAN.ordinal()] = new DamagerBurn(100);

        // The BEAM row uses DamagerBurn for every target except ARMOR, which gets DamagerHit. Its
        // numbers are mixed integers and fractions such as 0.5f, so the constructors take a
        // floating-point value. If one cell is assigned twice, the later statement wins, because
        // each is a plain array store.
        damages[WeaponType.BEAM.ordinal()][DestructibleType.BUILDING.ordinal()] = new DamagerBurn(5);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.ARMOR.ordinal()] = new DamagerHit(5);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.PEDESTRIAN.ordinal()] = new DamagerBurn(100);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.TRUCK.ordinal()] = new DamagerBurn(10);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.MINE.ordinal()] = new DamagerBurn(100);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.PROP.ordinal()] = new DamagerBurn(100);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.PUNISHER.ordinal()] = new DamagerBurn(1);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.TANK.ordinal()] = new DamagerBurn(0.5f);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.INTERDICTOR.ordinal()] = new DamagerBurn(1);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.TREE.ordinal()] = new DamagerBurn(100);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.VEHICLE.ordinal()] = new DamagerBurn(60);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.WALKER.ordinal()] = new DamagerBurn(5);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.HEAVYWALKER.ordinal()] = new DamagerBurn(5);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.LAUNCHER.ordinal()] = new DamagerBurn(100);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.BEACON.ordinal()] = new DamagerBurn(0);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.SHIELDWALL.ordinal()] = new DamagerBurn(0);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.RAFALE.ordinal()] = new DamagerBurn(10);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.TIGER.ordinal()] = new DamagerBurn(10);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.BARRICADE.ordinal()] = new DamagerBurn(0);
        damages[WeaponType.BEAM.ordinal()][DestructibleType.MINE.ordinal()] = new DamagerBurn(100);

        // The GATLINGBEAM row matches the BEAM row except for three cells: PUNISHER gets 0.2f
        // instead of 1, BARRICADE gets 1 instead of 0, and UNDESTRUCTIBLE is left null. A change
        // to one of these two rows is therefore not copied into the other.
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.BUILDING.ordinal()] = new DamagerBurn(5);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.ARMOR.ordinal()] = new DamagerHit(5);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.PEDESTRIAN.ordinal()] = new DamagerBurn(100);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.TRUCK.ordinal()] = new DamagerBurn(10);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.MINE.ordinal()] = new DamagerBurn(100);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.PROP.ordinal()] = new DamagerBurn(100);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.PUNISHER.ordinal()] = new DamagerBurn(0.2f);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.TANK.ordinal()] = new DamagerBurn(0.5f);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.INTERDICTOR.ordinal()] = new DamagerBurn(1);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.TREE.ordinal()] = new DamagerBurn(100);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.VEHICLE.ordinal()] = new DamagerBurn(60);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.WALKER.ordinal()] = new DamagerBurn(5);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.HEAVYWALKER.ordinal()] = new DamagerBurn(5);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.LAUNCHER.ordinal()] = new DamagerBurn(100);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.BEACON.ordinal()] = new DamagerBurn(0);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.SHIELDWALL.ordinal()] = new DamagerBurn(0);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.RAFALE.ordinal()] = new DamagerBurn(10);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.TIGER.ordinal()] = new DamagerBurn(10);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.BARRICADE.ordinal()] = new DamagerBurn(1);
        damages[WeaponType.GATLINGBEAM.ordinal()][DestructibleType.MINE.ordinal()] = new DamagerBurn(100);

        // The GATLING row holds only DamagerHit objects. It is the first row to fill MOTHERSHIP,
        // and it leaves MINE, SHIELDWALL and UNDESTRUCTIBLE null.
        damages[WeaponType.GATLING.ordinal()][DestructibleType.BUILDING.ordinal()] = new DamagerHit(1);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.ARMOR.ordinal()] = new DamagerHit(5);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.PEDESTRIAN.ordinal()] = new DamagerHit(100);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.TRUCK.ordinal()] = new DamagerHit(20);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.PROP.ordinal()] = new DamagerHit(100);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.PUNISHER.ordinal()] = new DamagerHit(1);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.TANK.ordinal()] = new DamagerHit(1);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.INTERDICTOR.ordinal()] = new DamagerHit(20);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.TREE.ordinal()] = new DamagerHit(100);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.VEHICLE.ordinal()] = new DamagerHit(40);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.WALKER.ordinal()] = new DamagerHit(1);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.HEAVYWALKER.ordinal()] = new DamagerHit(1);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.LAUNCHER.ordinal()] = new DamagerHit(20);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.BEACON.ordinal()] = new DamagerHit(1);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.RAFALE.ordinal()] = new DamagerHit(20);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.TIGER.ordinal()] = new DamagerHit(20);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.BARRICADE.ordinal()] = new DamagerHit(3);
        damages[WeaponType.GATLING.ordinal()][DestructibleType.MOTHERSHIP.ordinal()] = new DamagerHit(0.1f);

        // The LASERGUN row is the same as the GATLING row cell for cell, except TANK gets 0.1f
        // instead of 1.
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.BUILDING.ordinal()] = new DamagerHit(1);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.ARMOR.ordinal()] = new DamagerHit(5);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.PEDESTRIAN.ordinal()] = new DamagerHit(100);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.TRUCK.ordinal()] = new DamagerHit(20);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.PROP.ordinal()] = new DamagerHit(100);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.PUNISHER.ordinal()] = new DamagerHit(1);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.TANK.ordinal()] = new DamagerHit(0.1f);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.INTERDICTOR.ordinal()] = new DamagerHit(20);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.TREE.ordinal()] = new DamagerHit(100);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.VEHICLE.ordinal()] = new DamagerHit(40);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.WALKER.ordinal()] = new DamagerHit(1);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.HEAVYWALKER.ordinal()] = new DamagerHit(1);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.LAUNCHER.ordinal()] = new DamagerHit(20);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.BEACON.ordinal()] = new DamagerHit(1);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.RAFALE.ordinal()] = new DamagerHit(20);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.TIGER.ordinal()] = new DamagerHit(20);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.BARRICADE.ordinal()] = new DamagerHit(3);
        damages[WeaponType.LASERGUN.ordinal()][DestructibleType.MOTHERSHIP.ordinal()] = new DamagerHit(0.1f);

        // The CANNON row is mostly DamagerExplode. RAFALE and BARRICADE, on its last two lines,
        // get DamagerHit instead. Example: solve(CANNON, a Destructible whose type is TANK) reads
        // damages[4][8] and returns the DamagerExplode built with 25.
        damages[WeaponType.CANNON.ordinal()][DestructibleType.BUILDING.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.CANNON.ordinal()][DestructibleType.ARMOR.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.CANNON.ordinal()][DestructibleType.PEDESTRIAN.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.CANNON.ordinal()][DestructibleType.TRUCK.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.CANNON.ordinal()][DestructibleType.PROP.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.CANNON.ordinal()][DestructibleType.PUNISHER.ordinal()] = new DamagerExplode(5);
        damages[WeaponType.CANNON.ordinal()][DestructibleType.TANK.ordinal()] = new DamagerExplode(25);
        damages[WeaponType.CANNON.ordinal()][DestructibleType.INTERDICTOR.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.CANNON.ordinal()][DestructibleType.TREE.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.CANNON.ordinal()][DestructibleType.VEHICLE.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.CANNON.ordinal()][DestructibleType.WALKER.ordinal()] = new DamagerExplode(90);
        damages[WeaponType.CANNON.ordinal()][DestructibleType.HEAVYWALKER.ordinal()] = new DamagerExplode(90);
        damages[WeaponType.CANNON.ordinal()][DestructibleType.LAUNCHER.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.CANNON.ordinal()][DestructibleType.BEACON.ordinal()] = new DamagerExplode(20);
        // The Damager class changes from DamagerExplode to DamagerHit for this cell even though
        // the weapon row stays the same. Whatever a caller does with the result depends on the
        // object's class, not on the row it came from.
        damages[WeaponType.CANNON.ordinal()][DestructibleType.RAFALE.ordinal()] = new DamagerHit(100);
        damages[WeaponType.CANNON.ordinal()][DestructibleType.BARRICADE.ordinal()] = new DamagerHit(20);

        // The ROCKET row gives 10 to BUILDING and ARMOR, 7 to both walker kinds and 50 to
        // LAUNCHER. It leaves BARRICADE null.
        damages[WeaponType.ROCKET.ordinal()][DestructibleType.BUILDING.ordinal()] = new DamagerExplode(10);
        damages[WeaponType.ROCKET.ordinal()][DestructibleType.ARMOR.ordinal()] = new DamagerExplode(10);
        damages[WeaponType.ROCKET.ordinal()][DestructibleType.PEDESTRIAN.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.ROCKET.ordinal()][DestructibleType.TRUCK.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.ROCKET.ordinal()][DestructibleType.PROP.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.ROCKET.ordinal()][DestructibleType.PUNISHER.ordinal()] = new DamagerExplode(5);
        damages[WeaponType.ROCKET.ordinal()][DestructibleType.TANK.ordinal()] = new DamagerExplode(25);
        damages[WeaponType.ROCKET.ordinal()][DestructibleType.INTERDICTOR.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.ROCKET.ordinal()][DestructibleType.TREE.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.ROCKET.ordinal()][DestructibleType.VEHICLE.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.ROCKET.ordinal()][DestructibleType.WALKER.ordinal()] = new DamagerExplode(7);
        damages[WeaponType.ROCKET.ordinal()][DestructibleType.HEAVYWALKER.ordinal()] = new DamagerExplode(7);
        damages[WeaponType.ROCKET.ordinal()][DestructibleType.LAUNCHER.ordinal()] = new DamagerExplode(50);
        damages[WeaponType.ROCKET.ordinal()][DestructibleType.BEACON.ordinal()] = new DamagerExplode(0);
        // As in the CANNON row, RAFALE gets DamagerHit inside an otherwise DamagerExplode row.
        damages[WeaponType.ROCKET.ordinal()][DestructibleType.RAFALE.ordinal()] = new DamagerHit(100);

        // The BUBBLE row copies the ROCKET row, with three differences: BUILDING gets 100 instead
        // of 10, a BARRICADE cell is added, and an UNDESTRUCTIBLE cell is filled in the opening
        // block above.
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.BUILDING.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.ARMOR.ordinal()] = new DamagerExplode(10);
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.PEDESTRIAN.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.TRUCK.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.PROP.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.PUNISHER.ordinal()] = new DamagerExplode(5);
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.TANK.ordinal()] = new DamagerExplode(25);
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.INTERDICTOR.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.TREE.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.VEHICLE.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.WALKER.ordinal()] = new DamagerExplode(7);
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.HEAVYWALKER.ordinal()] = new DamagerExplode(7);
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.LAUNCHER.ordinal()] = new DamagerExplode(50);
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.BEACON.ordinal()] = new DamagerExplode(0);
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.RAFALE.ordinal()] = new DamagerHit(100);
        // Without this store, solve(BUBBLE, barricade) would return null, as it does for ROCKET.
        // With it, the result is a DamagerExplode built with 0.
        damages[WeaponType.BUBBLE.ordinal()][DestructibleType.BARRICADE.ordinal()] = new DamagerExplode(0);

        // The FLAMER row is DamagerBurn throughout except ARMOR, which gets DamagerHit(1.5f).
        // Several cells are filled with 0 rather than left null, so solve returns an object for
        // them instead of null.
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.BUILDING.ordinal()] = new DamagerBurn(0);
        // This is the only place in the FLAMER row that uses DamagerHit rather than DamagerBurn.
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.ARMOR.ordinal()] = new DamagerHit(1.5f);
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.PEDESTRIAN.ordinal()] = new DamagerBurn(100);
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.TRUCK.ordinal()] = new DamagerBurn(15);
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.PROP.ordinal()] = new DamagerBurn(100);
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.PUNISHER.ordinal()] = new DamagerBurn(0);
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.TANK.ordinal()] = new DamagerBurn(0 );
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.INTERDICTOR.ordinal()] = new DamagerBurn(9);
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.TREE.ordinal()] = new DamagerBurn(100);
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.VEHICLE.ordinal()] = new DamagerBurn(30);
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.WALKER.ordinal()] = new DamagerBurn(6);
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.HEAVYWALKER.ordinal()] = new DamagerBurn(6);
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.LAUNCHER.ordinal()] = new DamagerBurn(1.5f);
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.BEACON.ordinal()] = new DamagerBurn(0);
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.RAFALE.ordinal()] = new DamagerBurn(0);
        damages[WeaponType.FLAMER.ordinal()][DestructibleType.BARRICADE.ordinal()] = new DamagerBurn(0);

        // The GUN row holds only DamagerHit objects. It has no PEDESTRIAN or TREE cell, so those
        // pairs return null, while BEACON is filled with 0.
        damages[WeaponType.GUN.ordinal()][DestructibleType.BUILDING.ordinal()] = new DamagerHit(1);
        damages[WeaponType.GUN.ordinal()][DestructibleType.ARMOR.ordinal()] = new DamagerHit(1);
        damages[WeaponType.GUN.ordinal()][DestructibleType.TRUCK.ordinal()] = new DamagerHit(5);
        damages[WeaponType.GUN.ordinal()][DestructibleType.PROP.ordinal()] = new DamagerHit(100);
        damages[WeaponType.GUN.ordinal()][DestructibleType.PUNISHER.ordinal()] = new DamagerHit(1);
        damages[WeaponType.GUN.ordinal()][DestructibleType.TANK.ordinal()] = new DamagerHit(0.5f);
        damages[WeaponType.GUN.ordinal()][DestructibleType.INTERDICTOR.ordinal()] = new DamagerHit(5);
        damages[WeaponType.GUN.ordinal()][DestructibleType.VEHICLE.ordinal()] = new DamagerHit(5);
        damages[WeaponType.GUN.ordinal()][DestructibleType.WALKER.ordinal()] = new DamagerHit(1);
        damages[WeaponType.GUN.ordinal()][DestructibleType.HEAVYWALKER.ordinal()] = new DamagerHit(1);
        damages[WeaponType.GUN.ordinal()][DestructibleType.LAUNCHER.ordinal()] = new DamagerHit(20);
        damages[WeaponType.GUN.ordinal()][DestructibleType.BEACON.ordinal()] = new DamagerHit(0);
        damages[WeaponType.GUN.ordinal()][DestructibleType.RAFALE.ordinal()] = new DamagerHit(20);

        // The MISSILE row covers more targets than any other row. It is the only row that fills
        // RAIDER, and it also fills MOTHERSHIP and BARRICADE.
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.BUILDING.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.ARMOR.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.PEDESTRIAN.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.TRUCK.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.PROP.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.PUNISHER.ordinal()] = new DamagerExplode(5);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.TANK.ordinal()] = new DamagerExplode(25);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.INTERDICTOR.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.TREE.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.VEHICLE.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.WALKER.ordinal()] = new DamagerExplode(30);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.HEAVYWALKER.ordinal()] = new DamagerExplode(30);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.LAUNCHER.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.BEACON.ordinal()] = new DamagerExplode(0);
        // The value 1000 is the only number in the table above 100.
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.BARRICADE.ordinal()] = new DamagerExplode(1000);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.RAFALE.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.RAIDER.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MISSILE.ordinal()][DestructibleType.MOTHERSHIP.ordinal()] = new DamagerExplode(5);

        // The MINE row gives DamagerExplode(100) to each of the 13 targets it fills. BEACON,
        // RAFALE, TIGER, BARRICADE and the later types stay null.
        damages[WeaponType.MINE.ordinal()][DestructibleType.BUILDING.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MINE.ordinal()][DestructibleType.ARMOR.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MINE.ordinal()][DestructibleType.PEDESTRIAN.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MINE.ordinal()][DestructibleType.TRUCK.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MINE.ordinal()][DestructibleType.PROP.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MINE.ordinal()][DestructibleType.PUNISHER.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MINE.ordinal()][DestructibleType.TANK.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MINE.ordinal()][DestructibleType.INTERDICTOR.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MINE.ordinal()][DestructibleType.TREE.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MINE.ordinal()][DestructibleType.VEHICLE.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MINE.ordinal()][DestructibleType.WALKER.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MINE.ordinal()][DestructibleType.HEAVYWALKER.ordinal()] = new DamagerExplode(100);
        damages[WeaponType.MINE.ordinal()][DestructibleType.LAUNCHER.ordinal()] = new DamagerExplode(100);
    }

    /**
     * Overwrites one cell, replacing whatever the constructor or an earlier set stored there. The
     * last call for a pair wins. Passing null clears the pair, so solve returns null for it
     * afterwards. The Damager object is stored by reference, so the caller and every later solve
     * for that pair share the same instance.
     */
    public void set(WeaponType t1, DestructibleType t2, Damager damage) {
        damages[t1.ordinal()][t2.ordinal()] = damage;
    }

    /**
     * Indexes the row by the weapon's ordinal and the column by the ordinal of the
     * DestructibleType reported by the target. There is no fallback: an unfilled pair, such as GUN
     * against PEDESTRIAN, returns null, so callers must handle that. The same stored instance
     * comes back on every call for a pair until set replaces it.
     */
    public Damager solve(WeaponType type1, Destructible type2) {
        return damages[type1.ordinal()][type2.getDestructibleType().ordinal()];
    }
    
    /**
     * Decides from the two targets' player flags and types alone, with no table lookup. It is
     * symmetric: swapping the arguments gives the same answer.
     */
    public boolean avoidTarget(Destructible target1, Destructible target2) {
        if (target1.isPlayer()) return false; // the player never avoids targets
        // The player check applies to both arguments, so a pair that includes the player is never
        // avoided, whichever side the player is on.
        if (target2.isPlayer()) return false;
        
        // These types are read only after both player checks have returned, so the type comparison
        // runs only for two non-player targets.
        DestructibleType t1 = target1.getDestructibleType();
        DestructibleType t2 = target2.getDestructibleType();
        
        // RAFALE and TIGER units avoid each other
        boolean p1 = (t1 == DestructibleType.RAFALE) || (t1 == DestructibleType.TIGER);
        // Same test as the line above, applied to the second target.
        boolean p2 = (t2 == DestructibleType.RAFALE) || (t2 == DestructibleType.TIGER);
        // True only when both targets are RAFALE or TIGER. This includes RAFALE with RAFALE and
        // TIGER with TIGER, not just mixed pairs. For example, a RAFALE and a TANK give false.
        return p1 && p2;
    }
}
