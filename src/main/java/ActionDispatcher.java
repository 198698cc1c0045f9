/**
 * Calls release on the target only when it is an ImageResource.
 */
public class ActionDispatcher {
   public void dispatch(Object target) {
      if(target instanceof ImageResource) {
         ((ImageResource)target).release();
      }

   }
}
