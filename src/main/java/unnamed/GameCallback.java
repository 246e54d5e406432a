package unnamed;

import java.util.Vector;

/**
 * Answers of the community client's requests (GameObject queues them, Engine acts on them); each
 * names the request by an int object id.
 */
public interface GameCallback {
	void onRegisterFailed (int object, String value, int preValue);
    void onRatingSubmitted(int object, int state);                    
    void onRanking(int object,Vector items);              
    void setLabel(int object, int id,String label);            
    void onRankingFailed(int object);                                      
    void onRatingFailed(int object);                                      
    void onAccountMissing(int object,int value);                           
    void onRegistered(int type,String msg,String title);          
    void onAccountFound (int obj,String text);                            
    void onScoreSubmitted(int object, int type,String label);         
    void onTopScoresFailed(int key);                                 
    void onScoreSubmitFailed(int key);                              
    void onTopScores(int Z,GameObject obj, String label, int index);
}
