/*
 * Renders a 51 by 51 vertex grid as a textured mesh whose texture lookup is bent by a heightmap,
 * giving an image that dents where the user touches. create builds the camera, mesh, index buffer
 * and slots. It then routes touches through a pick ray onto the z = 0 plane into touchWater, which
 * lowers heights near the hit and records them in a ring of Pinched slots. Each render rebuilds
 * the vertices from the heightmap, then updateNasty damps the dented cells of slots whose delay
 * has passed, so dents fade after a pause.
 */
package com.zalvavia.gutsandgoolite;

import android.os.SystemClock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.livewallpaper.InputProcessorLW;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.tests.utils.GdxTest;

public class Nasty extends GdxTest {

	static final float DISPLACEMENT = -10f;
	static final int DELAY = 800;
	static final int RADIUS = 3;
	/**
	 * Size of the Pinched ring; touches beyond this count reuse earlier slots.
	 */
	static final int MAX_DIMPLES = 30;
	/**
	 * Factor applied per frame to a dented cell once its slot is active; 50 frames leave about 36
	 * percent of the dent.
	 */
	static final float DAMPING = 0.98f;
	static final short WIDTH = 50;
	static final short HEIGHT = 50;
	
	/**
	 * Texture coordinates x * INV_WIDTH and y * INV_HEIGHT span 0 to 1.
	 */
	static final float INV_WIDTH = 1f / WIDTH;
	static final float INV_HEIGHT = 1f / HEIGHT;
	static final float TICK = 0.033f;

	float angle = 0;

    /**
     * Index of the slot in pinched that the latest touch wrote.
     */
    int curPinched = 0;
	boolean initialized = false;
	
	/**
	 * Heightmaps indexed [x][y] over 51 by 51 cells; curr is what updateVertices reads, and
	 * pinchedVerts holds the heights written by the latest touch.
	 */
	float[][] curr, pinchedVerts;
	float[] vertices;
	public String textureBackground;

	long lastTouched = 0;
	
	PerspectiveCamera camera;
	Mesh mesh;
	Texture texture;
	SpriteBatch batch;
	InputProcessor inputProcessor;
	
	Plane plane;
	Vector3 point;
	Pinched[] pinched;
	
	public Nasty() {
		
		// The plane through the origin, (1,0,0) and (0,1,0) is z = 0, where the grid lies, so
		// touches projected onto it give grid coordinates.
		plane = new Plane(new Vector3(), new Vector3(1f, 0f, 0f), new Vector3(0f, 1f, 0f));
		point = new Vector3();

	}	

	@Override
	public void create() {
		
		camera = new PerspectiveCamera(90, Gdx.graphics.getWidth(), Gdx.graphics.getWidth());
		// Centred over the grid: integer division gives (25, 25), and the height is 50 * 2.5 / 7,
		// about 17.86.
		camera.position.set(WIDTH / 2,HEIGHT / 2 , WIDTH * 2.5f / 7f);
		camera.near = 0.1f;
		camera.far = 1000;

		curr = new float[WIDTH + 1][HEIGHT + 1];
		pinchedVerts = new float[WIDTH + 1][HEIGHT + 1];
		pinched = new Pinched[MAX_DIMPLES];

        for (int i = 0; i < MAX_DIMPLES; i++) {
        	pinched[i] = new Pinched(0,0,0,pinchedVerts);
        }
		
		// Five floats per vertex (x, y, z, u, v) for 2601 vertices; the 15000 indices make two
		// triangles per cell, and every index stays below 2601, so short is wide enough.
		vertices = new float[(WIDTH + 1) * (HEIGHT + 1) * 5];
		mesh = new Mesh(false, (WIDTH + 1) * (HEIGHT + 1), WIDTH * HEIGHT * 6, new VertexAttribute(Usage.Position, 3,
				"a_Position"), new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords"));
		
		// The mesh must exist before these calls write into it, and the first vertices are built
		// before any render.
		setTexture();
		createIndices();
		updateVertices(curr);
		
		initialized = true;
		batch = new SpriteBatch();

		inputProcessor = new InputProcessorLW(){

			@Override
			public boolean keyDown(int keycode) {
				return false;
			}

			@Override
			public boolean keyTyped(char character) {
				return false;
			}

			@Override
			public boolean keyUp(int keycode) {
				return false;
			}

			@Override
			public boolean scrolled(int amount) {
				return false;
			}

			@Override
			public boolean touchDown(int x, int y, int pointer, int button) {
				// Casts a pick ray from the screen point and cuts it with the z = 0 plane to get
				// the touched grid position in point.
				Ray ray = camera.getPickRay(x, y);
				Intersector.intersectRayPlane(ray, plane, point);
				
				touchWater(point);
				
				return false;
				}

			@Override
			public boolean touchDragged(int x, int y, int pointer) {
				return false;
			}

			@Override
			public boolean touchMoved(int x, int y) {
				return false;
			}

			@Override
			public boolean touchUp(int x, int y, int pointer, int button) {
				return false;
			}

			@Override
			public void touchDrop(int x, int y) {
			}
			
			@Override
			public void touchTap(int x, int y) {
				Ray ray = camera.getPickRay(x, y);
				Intersector.intersectRayPlane(ray, plane, point);
				
				touchWater(point);
			}
		};
		
		Gdx.input.setInputProcessor(inputProcessor);
	}
	public void setTexture(){ 
		
		texture = new Texture(Gdx.files.internal("data/guts2.jpg")); 
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear); 
	}

	private void createIndices() {
		short[] indices = new short[WIDTH * HEIGHT * 6];

		// two triangles per grid cell; skip the last vertex of each row
		for (int i = 0, vert = 0; i < (WIDTH * HEIGHT * 6); i += 6, vert++) {
			 // The row stride here is HEIGHT + 1, which matches WIDTH + 1 only while the grid is
			 // square; cell 0 gives 0,1,51 and 1,52,51.
			 if((vert + 1) % (WIDTH + 1) == 0) vert++;
			 
			 indices[i] = (short) vert;
			 indices[i + 1] = (short) (vert + 1);
			 indices[i + 2]= (short) (vert + (HEIGHT + 1));
			 indices[i + 3]= (short) (vert + 1);
			 indices[i + 4]= (short) (vert + (HEIGHT + 1) + 1);
			 indices[i + 5]= (short) (vert + (HEIGHT + 1));
		}

		mesh.setIndices(indices);
	}
	
	private void updateVertices(float[][] curr) {
		int count = 0;
		
		for (int y = 0; y <= HEIGHT; y++) {
			for (int x = 0; x <= WIDTH; x++) {
				// angle advances 0.5 per vertex, so neighbouring vertices get different z values
				// and the pattern shifts each frame; z stays within plus or minus 1/12.
				angle += 0.5;
				if(Math.toRadians(angle) > 360) angle = -359.5f;
				
				float tx = 0;
				float ty = 0;

				// Border vertices keep their plain texture coordinate, while interior ones shift
				// by the height difference of their neighbours, so a dent warps the image instead
				// of moving geometry.
				if (x > 0 && x < WIDTH && y > 0 && y < HEIGHT) {
					tx = curr[x - 1][y] - curr[x + 1][y]; // get the x rate of change for the heightmap
					ty = curr[x][y - 1] - curr[x][y + 1]; // get the y rate of change
				}
				
				vertices[count++] = x;
				vertices[count++] = y;
				vertices[count++] = (float) Math.cos(angle) / 12f;
				// Example: x = 10 with tx = 2 gives u = 12 / 50 = 0.24 instead of 0.2.
				vertices[count++] = (x + tx) * INV_WIDTH;
				vertices[count++] = (y + ty) * INV_HEIGHT;
			}
		}

		mesh.setVertices(vertices);
	}
	
	private void updateNasty() {
		for(int i=0;i<pinched.length;i++){
			// A slot acts only after DELAY ms have passed since its touch and until 3500 cell
			// updates are counted; each pass damps every nonzero cell of its snapshot, so with 36
			// such cells it stops after 98 frames.
			if(SystemClock.elapsedRealtime() > pinched[i].lastTime + pinched[i].delay && pinched[i].updated < 3500){
				for (int y = 0; y < HEIGHT; y++) {
					for (int x = 0; x < WIDTH; x++) {
						
						if(pinched[i].verts[x][y] != 0){
							
							curr[x][y] *= DAMPING;
							pinched[i].verts[x][y] *= DAMPING;
							
							pinched[i].updated++;
							
						} 
					}
				}
			}
		}
	}
	
	private void touchWater(Vector3 vec) {
		
		// A fresh array per touch lets each slot keep its own snapshot.
		pinchedVerts = new float[WIDTH + 1][HEIGHT + 1];
		
		// Clamped box of cells around the touch with an exclusive upper bound, so a touch at (10,
		// 10) covers 7 to 12 on each axis.
		int minY = Math.max(0, (int)vec.y - RADIUS);
		int maxY = Math.min(HEIGHT, (int)vec.y + RADIUS);
		int minX = Math.max(0, (int)vec.x - RADIUS);
		int maxX = Math.min(WIDTH, (int)vec.x + RADIUS);

		for (int y = minY; y < maxY; y++) {
			for (int x = minX; x < maxX; x++) {
												
				float dist = vec.dst2(x, y, 0f);				
				// dist is squared. The falloff is 1 at the touch point and 0 at distance RADIUS: at
				// distance 1.5 it adds -7.07. Dents accumulate.
				curr[x][y] = curr[x][y] + DISPLACEMENT * Math.max(0, (float)Math.cos(Math.PI/2 * Math.sqrt(dist) / RADIUS));
				pinchedVerts[x][y] = curr[x][y];
			}
		}
		
		// The ring advances before writing and wraps from 29 to 0.
		if(curPinched < MAX_DIMPLES -1)curPinched++;
		else curPinched = 0;
		
		pinched[curPinched].updatePinched((int)vec.x,(int)vec.y, DELAY, pinchedVerts);
		
	}

	@Override
	public void render() {

		GL10 gl = Gdx.graphics.getGL10();
		
		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		camera.update();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		// Projection gets the camera's combined matrix and modelview stays identity, so mesh
		// coordinates are world coordinates.
		gl.glLoadMatrixf(camera.combined.val, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Vertices are rebuilt before damping, so this frame's damping shows on the next frame.
		updateVertices(curr);
		updateNasty();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);

		texture.bind();
		mesh.render(GL10.GL_TRIANGLES);
		
		// The camera turns after drawing, so the change appears on the next frame.
		camera.rotate(1, 0, 0, 0.02f);

	}


	@Override
	public void dispose() {
		texture.dispose();
		mesh.dispose();
		batch.dispose();
	}

	/**
	 * Returning false keeps the GL10 context that render uses.
	 */
	@Override
	public boolean needsGL20 () {
		return false;
	}
}
