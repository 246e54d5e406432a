package unnamed;

import java.util.Vector;

/**
 * Answers of the community client's requests (GameObject queues them, Engine acts on them); each
 * first gets an int status: 0 when the server answered, -1 when the request failed.
 */
public interface GameCallback {
	void onRegisterFailed (int status, String message, int errorCode);
    void onRatingSubmitted(int status, int rating);                    
    void onRanking(int status,Vector lines);              
    void setLabel(int status, int id,String label);            
    void onRankingFailed(int status);                                      
    void onRatingFailed(int status);                                      
    void onAccountMissing(int status,int errorCode);                           
    void onRegistered(int status,String accountName,String message);          
    void onAccountFound (int status,String accountName);                            
    void onScoreSubmitted(int status, int rank,String message);         
    void onTopScoresFailed(int status);                                 
    void onScoreSubmitFailed(int status);                              
    void onTopScores(int status,GameObject board, String filter, int start);
}
