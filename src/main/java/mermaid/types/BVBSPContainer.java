package mermaid.types;

/**
 * Tree node. The whole subtree is built eagerly in the constructor, before any tuple is added.
 */
public class BVBSPContainer <E>
{
    private boolean  internal;
    private int              count;

    private MermaidList <BVTuple <E>>      list;
    private BVBSPContainer <E>   left, right;
    private BVAABB  box;
    private boolean left_has_children_bv, right_has_children_bv;

    public BVBSPContainer (BVBSP <E>  bvbsp, int level, float xmin, float xmax, float ymin, float ymax, float zmin, float zmax, float minsize)
    {
        internal=true;
        count=0;
        left=right=null;
        list=new MermaidList <BVTuple <E>>();
        left_has_children_bv=right_has_children_bv=false;

        // Tree-wide counters. level records the deepest node created.
        bvbsp.cont_count++;
        if (bvbsp.level<level) bvbsp.level=level;
        box = new BVAABB(xmin, xmax, ymin, ymax, zmin, zmax);

        float dx=xmax-xmin, dy=ymax-ymin, dz=zmax-zmin;

        // En resumen esto lo hago solo cuando el tamaño disponible sea mayor al tamaño minimo
        if (dx>minsize || dy>minsize || dz>minsize)
        {
            // Halves along the longest axis. On ties x is preferred over y, and y over z.
            if (dx>=dy && dx>=dz)
            {
                float mx=xmin+dx/2;
                left=new BVBSPContainer <E>(bvbsp, level+1, xmin, mx, ymin, ymax, zmin, zmax, minsize);
                right=new BVBSPContainer <E>(bvbsp, level+1, mx, xmax, ymin, ymax, zmin, zmax, minsize);
            }
            else
            if (dy>dx && dy>=dz)
            {
                float my=ymin+dy/2;
                left=new BVBSPContainer <E>(bvbsp, level+1, xmin, xmax, ymin, my, zmin, zmax, minsize);
                right=new BVBSPContainer <E>(bvbsp, level+1, xmin, xmax, my, ymax, zmin, zmax, minsize);
            }
            else
            {
                float mz=zmin+dz/2;
                left=new BVBSPContainer <E>(bvbsp, level+1, xmin, xmax, ymin, ymax, zmin, mz, minsize);
                right=new BVBSPContainer <E>(bvbsp, level+1, xmin, xmax, ymin, ymax, mz, zmax, minsize);
            }

            internal=true;
        }
        else
        {
            internal=false;
        }
    }

    public void addBVTuple(BVTuple <E> tuple){
        boolean left_add=false, right_add=false;

        // Only static tuples are pushed down into children. Non-static ones stay in the list of
        // the node they were added to, which through BVBSP is the root.
        if (tuple.isStatic() && internal){
          // En resumen: primero se debe determinar dentro de cual container del hijo va, y esto es suficiente para hacer un rescursivo
          // al final de la recursividad lo unico que existira es un objeto puro (no subcontainers)

          left_add=left.contains(tuple.getBV ());
          // A tuple that fits neither child stays in this node's list. So does one that fits both,
          // which happens only when it lies flat on the split plane.
          right_add=right.contains(tuple.getBV ());

          if (left_add && !right_add){
            // En resumen, no se puede caber en la derecha... cabe en la izquierda
            left.addBVTuple(tuple);
            // Lets queries skip children that never received a tuple. No code clears this flag,
            // remove included.
            left_has_children_bv=true;
          }
          else if (right_add && !left_add){
            // En resumen, no se puede caber en la izquierda... cabe en la de la derecha
            right.addBVTuple (tuple);
            right_has_children_bv=true;
          }
          else{
            // El BVContainer solamente deberia de recibir un objeto puro... con E valido y un BV (no el contenedor)
            list.add(tuple);
            count++;
          }
        }
        else
        {
          list.add(tuple);
          count++;
        }
    }

    /**
     * Matches by reference (==), not equals. It removes the first match in this list and stops
     * there. Otherwise it searches both children.
     */
    public void remove (E object){
        list.init ();
        while (list.hasNext()){
          BVTuple <E>  object_s=list.next();
          if (object_s.getObject()==object){
            list.remove (object_s);
            return;
          }
        }

        if (left!=null) left.remove (object);
        if (right!=null) right.remove (object);
    }

    public boolean contains(BV box){
      // Delegates to the volume's own isInBox. Spheres and oriented boxes test a cube of their
      // radius, not their exact shape.
      return box.isInBox(this.box);
    }

    /**
     * Skips nodes outside the sphere of radius max_distance around pos, then nodes the ray misses.
     */
    public void rayClosestIntersection (BVBSP <E>  bvbsp, BVTupleChecker <E>  filter, float minfactor, Point pos, Vector dir, float max_distance)
    {
      rayClosestFactor(bvbsp, filter, minfactor, pos, dir, max_distance);
    }

    private float rayClosestFactor (BVBSP <E>  bvbsp, BVTupleChecker <E>  filter, float minfactor, Point pos, Vector dir, float max_distance)
    {
      // Esto implementa el algoritmo recursivo

      if (box.sphereIntersection(pos, max_distance))
      {

        // Verifico este container
        if (box.rayIntersection (pos, dir)<Const.INFINITY)
        {
          // Este container interesected con el rayo... ahora si verifico los BV
          list.init ();
          while (list.hasNext())
          {
            BVTuple <E> object_s=list.next();

            if (filter.check (object_s))
            {
              float factor=object_s.getBV().rayIntersection (pos, dir);

              // A hit replaces the stored result only if it is strictly closer than minfactor and
              // below max_distance. On equal distances the earlier hit is kept.
              if (factor<minfactor && factor<max_distance)
              {
                bvbsp.setRayResult (factor, object_s.getObject());
                minfactor=factor;
              }
            }
          }

          // Si no es interno ya no debo verificar mi contendio, pues no deberia existir contenido, siendo esto solo una caja vacia.
          if (internal)
          {
            if (left_has_children_bv)
              minfactor=left.rayClosestFactor(bvbsp, filter, minfactor, pos, dir, max_distance);
            if (right_has_children_bv)
              minfactor=right.rayClosestFactor(bvbsp, filter, minfactor, pos, dir, max_distance);
          }
        }
      }
      return minfactor;
    }

    /**
     * Checks this node's list, then left, then right, depth first. Returns on the first tuple that
     * passes filter and overlaps.
     */
    public boolean sphereFirstIntersection (BVBSP <E>  bvbsp, BVTupleChecker <E>  filter, Point pos, float radicar)
    {
        // Verifico este container
        if (box.sphereIntersection (pos, radicar))
        {
            // Este container interseco con la esfera... ahora si verifico los BV
            list.init ();
            while (list.hasNext())
            {
                BVTuple <E> object_s=list.next();
                if (filter.check (object_s) && object_s.getBV().sphereIntersection (pos, radicar))
                {
                    // Aqui existe un BV que intersecta la esfera (pos, radicar) entonces cancelo todo.
                    // Es suficiente
                    bvbsp.setResult (object_s.getObject());
                    return true;
                }
            }

            if (internal)
            {
                // Si este container tiene hijos, los consulto a ellos
                if (left_has_children_bv && left.sphereFirstIntersection (bvbsp, filter, pos, radicar)) return true;
                if (right_has_children_bv && right.sphereFirstIntersection (bvbsp, filter, pos, radicar)) return true;
            }
        }

        return false;
    }

    /**
     * Calls visit for every tuple that passes filter and overlaps the sphere. The value visit
     * returns is ignored.
     */
    public void sphereAllIntersection (BVTupleChecker <E>  filter, BVTupleChecker <E>  visit, Point pos, float radicar)
    {
      if (box.sphereIntersection (pos, radicar))
      {
        // Este container interseco con la esfera... ahora si verifico los BV
        list.init();
        while (list.hasNext()){
          BVTuple <E>  object_s=list.next();
          if (filter.check (object_s) && object_s.getBV().sphereIntersection (pos, radicar))
            visit.check (object_s);
        }

        if (internal)
        {
          // Si este container tiene hijos, le pregunto a ellos
          if (left_has_children_bv) left.sphereAllIntersection (filter, visit, pos, radicar);
          if (right_has_children_bv) right.sphereAllIntersection (filter, visit, pos, radicar);
        }
      }
    }
}
